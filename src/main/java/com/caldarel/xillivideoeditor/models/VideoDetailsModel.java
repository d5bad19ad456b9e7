/*
 * One video: its MediaStore id, title and file path. Parcelable, so lists of it travel in Intents
 * ("arrayListVideosDetails").
 */
package com.caldarel.xillivideoeditor.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoDetailsModel implements Parcelable {
    public String vid;
    public String vtitle;
    public String vpath;

    public VideoDetailsModel(String vid, String vtitle, String vpath) {
        this.vid = vid;
        this.vtitle = vtitle;
        this.vpath = vpath;
    }

    /**
     * Reads the three strings in the order writeToParcel writes them (id, title, path); changing
     * one order without the other swaps the fields.
     */
    protected VideoDetailsModel(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    /**
     * Parcel uses this to rebuild each element when a parcelled list of these is read back from an
     * Intent.
     */
    public static final Creator<VideoDetailsModel> CREATOR = new Creator<VideoDetailsModel>() {
        @Override
        public VideoDetailsModel createFromParcel(Parcel in) {
            return new VideoDetailsModel(in);
        }

        @Override
        public VideoDetailsModel[] newArray(int size) {
            return new VideoDetailsModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0: the written contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null string and read back as null.
        dest.writeString(vid);
        dest.writeString(vtitle);
        dest.writeString(vpath);
    }
}
