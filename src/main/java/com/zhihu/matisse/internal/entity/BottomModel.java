/*
 * One entry of the strip of selected videos under the picker (BottomAdapter): the video's Uri
 * string and its duration label.
 */
package com.zhihu.matisse.internal.entity;

public class BottomModel {
    private final String path;
    private final String duration;

    public BottomModel(String path, String duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }
}
