/*
 * Holds one page of category results: a ret code, a total_page count and CategoryData entries.
 */
package com.drabeto.wallpaper.bean;

public class Category {

    public int ret;
    public int total_page;
    public CategoryData[] data;

}
