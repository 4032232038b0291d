/*
 * Plain holder for one readability result: the page URL, title, featured image, image list as text
 * and the numeric result code, filled through its constructor.
 */
package com.garsalor.android.data.readcontent;

/**
 * Readbility 相关数据结构
 */
public class Readbility {
    public String url;
    public String title;
    public String featured_image;
    public String images;
    public int code;

    public Readbility() {
    }

    public Readbility(String url, String title, String featured_image, String images, int code) {
        this.url = url;
        this.title = title;
        this.featured_image = featured_image;
        this.images = images;
        this.code = code;
    }
}
