/*
 * One popular image, with its originUrl and its wideUrl.
 */
package com.drabeto.wallpaper.bean;

public class PopularData {

    public String originUrl;
    public String wideUrl;
}
