/*
 * One saved audio of My Studio: its MediaStore id, title and file path.
 */
package com.caldarel.xillivideoeditor.models;

public class AudioModel {
    public String audio_id;
    public String audio_title;
    public String audio_path;

    public AudioModel(String audio_id, String audio_title, String audio_path) {
        this.audio_id = audio_id;
        this.audio_title = audio_title;
        this.audio_path = audio_path;
    }
}
