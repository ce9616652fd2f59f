/*
 * Binds CityBean items as a name and an avatar, using the value of getCity as the displayed name.
 * A tap opens FriendInfoActivity with that bean's id, name and avatar path. setDatas swaps the
 * list without notifying and returns the adapter for chaining. getItemCount treats a null list as
 * empty.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnofen.R;
import com.zalnofen.activity.FriendInfoActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CityBean;

import java.util.List;

/** The user's friends, A–Z: a tap opens the friend's profile. */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {
    private Context mContext;
    private List<CityBean> mDatas;

    public CityAdapter(Context mContext, List<CityBean> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    /**
     * No redraw happens here. The caller must notify, for example
     * setDatas(list).notifyDataSetChanged().
     */
    public CityAdapter setDatas(List<CityBean> mDatas) {
        this.mDatas = mDatas;
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CityBean bean = mDatas.get(position);
        holder.tvCity.setText(bean.getCity());
        Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + bean.getAvatar())
                .apply(new RequestOptions().error(R.mipmap.default_pic)).into(holder.avatar);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // aname carries the getCity text and aavatar the relative avatar path without
                // PICTURE_ADDRESS. tag is always "0" from this list.
                mContext.startActivity(new Intent(mContext, FriendInfoActivity.class).putExtra("aid", bean.getUserId())
                        .putExtra("aname", bean.getCity()).putExtra("aavatar", bean.getAvatar()).putExtra("tag", "0"));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before any data arrives.
        return mDatas != null ? mDatas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCity;
        ImageView avatar;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCity = itemView.findViewById(R.id.tvCity);
            avatar = itemView.findViewById(R.id.ivAvatar);
        }
    }
}
