/*
 * Shows a post's picture paths as grid images, each loaded from UrlConst.PICTURE_ADDRESS plus the
 * path. A tap opens ImagePagerActivity with the full URL of every picture, the tapped index and
 * the tapped view's size. setList replaces the list reference and redraws the grid, and the item
 * count follows that list's size.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnofen.R;
import com.zalnofen.activity.ImagePagerActivity;
import com.zalnofen.constant.UrlConst;

import java.util.ArrayList;
import java.util.List;

/** A post's pictures in a grid; a tap opens them in the viewer. */
public class WupinPicAdapter extends RecyclerView.Adapter<WupinPicAdapter.ViewHolder> {
    private Context mContext;
    private List<String> list = new ArrayList<>();

    public WupinPicAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The full URL list is rebuilt on every bind so the pager receives all pictures, not just
        // this one. For paths ["a.jpg","b.jpg"] at position 1, the grid loads
        // PICTURE_ADDRESS+"b.jpg", and a tap opens the pager at index 1 with both URLs.
        final List<String> urls = new ArrayList<>();
        for (String path : list) urls.add(UrlConst.PICTURE_ADDRESS + path);
        // If loading fails, Glide shows empty_photo in place of the picture.
        Glide.with(mContext).load(urls.get(position)).apply(new RequestOptions().error(R.mipmap.empty_photo)).into(holder.ivPic);
        holder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view's width and height, measured at tap time, go to the pager
                // together with the list and the start index.
                ImagePagerActivity.startImagePagerActivity(mContext, urls, position, new ImagePagerActivity.ImageSize(v.getWidth(), v.getHeight()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;

        ViewHolder(View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.iv_pic);
        }
    }
}
