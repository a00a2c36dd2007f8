/*
 * Pairs a ret code with a single wallPaperUrl.
 */
package com.drabeto.wallpaper.bean;

public class EveryDayBean {

    public int ret;
    public String wallPaperUrl;
}
