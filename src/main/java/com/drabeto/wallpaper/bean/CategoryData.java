/*
 * One category image, with its originUrl and its wideUrl.
 */
package com.drabeto.wallpaper.bean;

public class CategoryData {

    public String originUrl;
    public String wideUrl;
}
