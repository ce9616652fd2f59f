/*
 * Stand-in for PictureSelector's file tools: the picture cache (the chosen files' copies) and its
 * clearing.
 */
package com.luck.picture.lib.tools;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureFileUtils {
    private static Context appContext;
    private static boolean compressNext;

    /** Notes the pick under way: whose cache gets the files, and whether they are compressed. */
    public static void startPick(Context context, boolean compress) {
        appContext = context.getApplicationContext();
        compressNext = compress;
    }

    private static File cacheDir(Context context) {
        File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "picture_cache");
        dir.mkdirs();
        return dir;
    }

    public static void deleteCacheDirFile(Context context) {
        File[] files = cacheDir(context).listFiles();
        if (files != null) {
            for (File f : files) f.delete();
        }
    }

    /** Copies each file the picker returned into the cache; the upload reads the copies. */
    public static List<LocalMedia> copyChosen(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        List<LocalMedia> result = new ArrayList<>();
        for (Uri uri : uris) {
            try {
                File copy = new File(cacheDir(appContext), System.currentTimeMillis() + "_" + result.size() + "_" + uri.getLastPathSegment());
                try (InputStream in = appContext.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                // Unlike the library, where the compressed path is set only for a compressed file,
                // here it always holds a path: the copy itself when compression is off or the file
                // cannot be decoded.
                result.add(new LocalMedia(copy.getPath(), compressNext ? compress(copy) : copy.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String compress(File file) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) return file.getPath();
        File out = new File(file.getParentFile(), file.getName() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        }
        return out.getPath();
    }
}
