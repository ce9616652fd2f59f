/*
 * Shows the splash picture for two seconds and then replaces itself with MainActivity; a handler
 * posts the switch and onDestroy clears it.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.os.Handler;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;

/**
 * The splash page: the image WelcomeActivity hands over as "url" (none after a network error) for
 * two seconds, then MainActivity.
 */
public class SplashActivity extends BaseActivity {

    @BindView(R.id.iv_splash)
    ImageView ivSplash;
    private Handler handler = new Handler();

    @Override
    public int getLayout() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
        String url = getIntent().getStringExtra("url");
        // With no "url" extra no load starts and the image view keeps what the layout gives it.
        if (url != null) {
            Glide.with(this).load(UrlConst.PICTURE_ADDRESS + url).into(ivSplash);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 2000);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        // Removes the pending switch, so leaving the splash early does not start MainActivity
        // afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
