// Stand-in for Matisse's SelectionSpec: the settings of the current picker session, shared with the picker activity.
package com.zhihu.matisse.internal.entity;

import android.content.pm.ActivityInfo;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

public final class SelectionSpec {
    private static SelectionSpec instance = new SelectionSpec();

    public Set<MimeType> mimeTypeSet;
    public boolean showSingleMediaType;
    public int themeId;
    public boolean countable;
    public int maxSelectable = 1;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public float thumbnailScale = 0.5f;
    public ImageEngine imageEngine;
    public boolean showPreview = true;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return instance;
    }

    /** Starts a new session with the default settings. */
    public static SelectionSpec getCleanInstance() {
        instance = new SelectionSpec();
        return instance;
    }
}
