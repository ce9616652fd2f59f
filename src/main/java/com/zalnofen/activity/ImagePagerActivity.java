/*
 * Shows a list of picture URLs in a ViewPager with a "current/total" indicator.
 * startImagePagerActivity puts a copy of the urls and the start position into the intent. initView
 * reads them back and builds one ImageView per page, loaded by Glide, whose tap finishes the
 * screen. It updates the indicator on each page change, and it also sets the start page and its
 * label directly, because the listener runs only when the page changes.
 */
package com.zalnofen.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.zalnofen.R;

import java.util.ArrayList;
import java.util.List;

/** The pictures it is handed, full screen, one a page, starting at the given one; a tap closes it. */
public class ImagePagerActivity extends BaseActivity {

    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.tv_indicator)
    TextView tvIndicator;
    private ArrayList<String> urls;

    /** The size of the picture tapped (kept for the caller's API; pages fill the screen). */
    public static class ImageSize {
        private final int width;
        private final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static void startImagePagerActivity(Context context, List<String> urls, int position, ImageSize imageSize) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // Copied into an ArrayList, the type putStringArrayListExtra takes, so any List from the
        // caller works.
        intent.putStringArrayListExtra("urls", new ArrayList<>(urls));
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_image_pager;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.fullScreen(true).init();
    }

    @Override
    public void initView() {
        urls = getIntent().getStringArrayListExtra("urls");
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                // The URL is loaded as given, with no address prefix added.
                Glide.with(ImagePagerActivity.this).load(urls.get(position)).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position counts from zero, so the first page reads "1/n".
                tvIndicator.setText((position + 1) + "/" + urls.size());
            }
        });
        // callers hand the row's position with a one-picture list, so it is kept in range
        int position = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), urls.size() - 1));
        // For example, position 4 with 1 url clamps to min(4, 0) = 0. With 0 urls, min gives -1
        // and max lifts it back to 0.
        pager.setCurrentItem(position);
        tvIndicator.setText((position + 1) + "/" + urls.size());
    }

    @Override
    public void initData() {

    }
}
