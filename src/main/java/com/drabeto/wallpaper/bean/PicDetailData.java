/*
 * Pairs an image url with an isCanCrop flag. Because it is Serializable, it can pass through Java
 * serialization, such as a Bundle extra.
 */
package com.drabeto.wallpaper.bean;

import java.io.Serializable;

public class PicDetailData implements Serializable {
    public boolean isCanCrop;
    public String url;
}
