/*
 * Holds two int fields, ret and msg.
 */
package com.drabeto.wallpaper.bean;

public class VersionBean {

    public int ret;
    public int msg;
}
