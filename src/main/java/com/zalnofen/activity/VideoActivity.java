/*
 * Plays the video whose location arrives in the "path" extra. initView switches the JCVideoPlayer
 * view to fullscreen and starts playback at once. Back presses, from the player's own back button
 * or from the system, first go to JCVideoPlayer.backPress and finish the activity when it returns
 * true. onPause releases every player, so playback stops once the screen is left.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zalnofen.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class VideoActivity extends BaseActivity {


    private JCVideoPlayerStandard jcVideoPlayerStandard;
    RequestOptions options = new RequestOptions().centerCrop();

    @Override
    public int getLayout() {
        return R.layout.activity_video;
    }

    @Override
    public void initView() {

        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        Log.e("videopath",path);
        intent.getStringExtra("thumbpath");

        jcVideoPlayerStandard = findViewById(R.id.videoplayer);

        options = RequestOptions.priorityOf(Priority.HIGH);
        //视频播放器
        jcVideoPlayerStandard.setUp(path, JCVideoPlayer.SCREEN_WINDOW_FULLSCREEN, "");
        jcVideoPlayerStandard.startWindowFullscreen();
        /*开始自动播放*/
        jcVideoPlayerStandard.startButton.performClick();
        /*开始播放*/
        jcVideoPlayerStandard.startVideo();
        // The fullscreen player draws its own back button, so its click goes through the same
        // backPress check as onBackPressed.
        jcVideoPlayerStandard.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JCVideoPlayer.backPress()) {
                    finish();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        if (JCVideoPlayer.backPress()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }
}
