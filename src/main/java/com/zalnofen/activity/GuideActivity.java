/*
 * Pages through a list of guide images, one centre-cropped ImageView per page, loaded by Glide
 * from PICTURE_ADDRESS plus each entry. The enter button opens MainActivity and finishes this
 * screen, so back does not return to the guide.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide shown on the first launch of a version: the images WelcomeActivity hands over as
 * "imgs", one page each; its button opens MainActivity.
 */
public class GuideActivity extends BaseActivity {

    @BindView(R.id.vp_guide)
    ViewPager vpGuide;
    private List<String> imgs;

    @Override
    public int getLayout() {
        return R.layout.activity_guide;
    }

    @Override
    public void initView() {
        // The launcher must pass imgs as a serialized ArrayList of strings; getCount and every
        // page read it.
        imgs = (ArrayList<String>) getIntent().getSerializableExtra("imgs");
        vpGuide.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgs.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own ImageView, so identity is the whole test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(GuideActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(GuideActivity.this).load(UrlConst.PICTURE_ADDRESS + imgs.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager drops are removed from the container. When one comes back,
                // instantiateItem builds a fresh view and loads the image again.
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.btn_enter)
    public void onViewClicked() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
