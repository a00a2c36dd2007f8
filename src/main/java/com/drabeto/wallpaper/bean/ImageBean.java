/*
 * Holds one gallery folder's name, the path of the image used as its cover and its image count.
 * The values are set once in the constructor and can only be read afterwards.
 */
package com.drabeto.wallpaper.bean;

/**
 * One folder of the local gallery: its name, its first image and how many images it holds.
 */
public class ImageBean {

    private String folderName;
    private String topImagePath;
    private int imageCounts;

    public ImageBean(String folderName, String topImagePath, int imageCounts) {
        this.folderName = folderName;
        this.topImagePath = topImagePath;
        this.imageCounts = imageCounts;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getTopImagePath() {
        return topImagePath;
    }

    public int getImageCounts() {
        return imageCounts;
    }
}
