/*
 * Wraps WallpaperBean entries with a result code, an isMore value and errInfo text.
 */
package com.drabeto.wallpaper.bean;

public class WallpaperResponse {
    public String errInfo;
    public int result;
    public int isMore;

    public WallpaperBean[] data;

}
