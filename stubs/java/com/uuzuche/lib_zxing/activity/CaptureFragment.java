/*
 * Stand-in for lib_zxing's CaptureFragment (the library is not served by any registry): shows the
 * camera's preview in the layout it is given (a SurfaceView with id preview_view) and decodes
 * each frame with the served zxing core until one holds a QR code.
 */
package com.uuzuche.lib_zxing.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static Camera camera;
    private CodeUtils.AnalyzeCallback analyzeCallback;
    private boolean done;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getArguments().getInt(CodeUtils.LAYOUT_ID), container, false);
        SurfaceView preview = view.findViewById(view.getResources().getIdentifier("preview_view", "id", view.getContext().getPackageName()));
        if (preview != null) {
            preview.getHolder().addCallback(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            camera.setPreviewCallback(this);
        } catch (RuntimeException e) {
            camera = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // no preview on this surface
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done || analyzeCallback == null || cam == null) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text = CodeUtils.decodeFrame(data, size.width, size.height);
        if (text != null) {
            done = true;
            // The library hands over the decoded barcode image here, but this stub passes null, so
            // a camera scan gives the callback no bitmap.
            analyzeCallback.onAnalyzeSuccess(null, text);
        }
    }

    static void torch(boolean on) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }
}
