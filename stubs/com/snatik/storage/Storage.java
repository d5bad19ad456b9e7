// Stand-in for snatik's android-storage Storage: file operations on the real file system.
package com.snatik.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Storage {

    public Storage(Context context) {
    }

    public String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
