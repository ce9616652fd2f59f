/*
 * Stand-in for the PictureSelector library (not served on the support library): only the calls
 * the app makes. It opens the system's picker for images (or any media) and hands back the chosen
 * files, copied into the app's picture cache, compressed to JPEG when asked.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.util.List;

public final class PictureSelector {
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        return PictureFileUtils.copyChosen(data);
    }
}
