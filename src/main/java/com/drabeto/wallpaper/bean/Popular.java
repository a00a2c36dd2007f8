/*
 * Holds one page of popular results: a ret code, a total_page count and PopularData entries.
 */
package com.drabeto.wallpaper.bean;

public class Popular {

    public int ret;
    public int total_page;
    public PopularData[] data;

}
