/*
 * One saved GIF of My Studio: its MediaStore (Images) id, title and file path.
 */
package com.caldarel.xillivideoeditor.models;

public class GifModel {
    public String gif_id;
    public String gif_title;
    public String gif_path;

    public GifModel(String gif_id, String gif_title, String gif_path) {
        this.gif_id = gif_id;
        this.gif_title = gif_title;
        this.gif_path = gif_path;
    }
}
