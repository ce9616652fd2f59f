/*
 * Opens the system camera for a photo, or for a video of at most ten seconds, and returns a file
 * path to the caller: result 101 for a photo, 102 for a video. A photo comes back as the Bitmap in
 * the data extra and is saved as a JPEG in the app's cache directory. A video's path is worked out
 * from its content URI by ImageUtil. If no path results, a toast is shown and the screen stays
 * open.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.util.ImageUtil;
import com.zalnofen.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo or a short video with the phone's camera and hands back the file: result 101
 * {path} for a photo, 102 {path} for a video.
 */
public class CameraActivity extends BaseActivity {

    /**
     * These are the request codes of the two camera intents; onActivityResult uses them to decide
     * how to read the result.
     */
    private static final int PHOTO = 1, VIDEO = 2;

    @Override
    public int getLayout() {
        return R.layout.activity_camera;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.btn_photo, R.id.btn_video, R.id.btn_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_photo:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO);
                break;
            case R.id.btn_video:
                // EXTRA_DURATION_LIMIT is given in seconds, so recordings are capped at 10.
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10), VIDEO);
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or a result without an intent, leaves the screen open and returns
        // nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String path = null;
        if (requestCode == PHOTO && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            // The name carries the current time in milliseconds, so each photo gets its own file;
            // it is saved as a quality-90 JPEG.
            File photo = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                path = photo.getAbsolutePath();
            } catch (IOException e) {
                // A failed write leads to the same failure toast as a missing image.
                path = null;
            }
        } else if (requestCode == VIDEO) {
            path = ImageUtil.getImageAbsolutePath(this, data.getData());
        }
        if (path == null) {
            ToastUtil.showShort(this, "拍摄失败");
            return;
        }
        setResult(requestCode == PHOTO ? 101 : 102, new Intent().putExtra("path", path));
        finish();
    }
}
