/*
 * One wallpaper entry: an id, show_date, title and text fields, several image URLs, and the isAD
 * and isFirstAD flags for ad entries.
 */
package com.drabeto.wallpaper.bean;

public class WallpaperBean {

    public int id;
    public String show_date;
    public String title;
    public String iconUrl;
    public String thumbUrl;
    public String wideUrl;
    public String originUrl;
    public boolean isFirstAD;
    public boolean isAD;
    public String facebookId;

    public String des;
    public String bigImageUrl;
    public String subTitle;
    public String choicesIconcUrl;
}
