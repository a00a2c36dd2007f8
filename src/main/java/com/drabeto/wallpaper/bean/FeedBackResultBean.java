/*
 * Holds a single int ret field.
 */
package com.drabeto.wallpaper.bean;

public class FeedBackResultBean {

    public int ret;
}
