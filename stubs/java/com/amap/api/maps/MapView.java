/*
 * Stand-in for the AMap 3D map SDK's MapView (a renderer with native code and OpenGL, not
 * rebuilt): a plain map placeholder, a grid in map colours with a red pin for each marker at the
 * centre and the camera's coordinates written under it.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.MarkerOptions;

public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public AMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
        paint.setColor(Color.rgb(0xC8, 0xD0, 0xC0));
        float step = 40 * getResources().getDisplayMetrics().density;
        for (float x = 0; x < getWidth(); x += step) canvas.drawLine(x, 0, x, getHeight(), paint);
        for (float y = 0; y < getHeight(); y += step) canvas.drawLine(0, y, getWidth(), y, paint);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = 10 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.RED);
        for (MarkerOptions ignored : map.markers) canvas.drawCircle(cx, cy - r, r, paint);
        if (map.target != null) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(2 * r);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.format("%.5f, %.5f", map.target.longitude, map.target.latitude), cx, cy + 3 * r, paint);
        }
    }
}
