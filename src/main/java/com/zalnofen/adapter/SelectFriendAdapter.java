/*
 * Shows a list of CityBean rows, each with a name, an avatar loaded through Glide and a selection
 * icon, and lets the user toggle rows on and off. Selection state lives in selectBeens, a list
 * kept parallel to mDatas that setDatas fills with "0" for each row. A tap flips a row between "0"
 * and "1" and then reports the user ids of every "1" row to the SelectFriendListener. setDatas and
 * setListener therefore have to be called before rows are bound or tapped.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CityBean;
import com.zalnofen.entity.SelectBean;
import com.zalnofen.listener.SelectFriendListener;

import java.util.ArrayList;
import java.util.List;

public class SelectFriendAdapter extends RecyclerView.Adapter<SelectFriendAdapter.ViewHolder> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<CityBean> mDatas;

    private SelectFriendListener selectFriendListener;
    /**
     * Kept parallel to mDatas by index: entry i holds "0" or "1" for row i, and setDatas appends
     * one "0" entry per row.
     */
    private  ArrayList<SelectBean>  selectBeens;

    public SelectFriendAdapter(Context mContext, List<CityBean> mDatas){
        this.mContext=mContext;
        this.mDatas=mDatas;
        this.mInflater=LayoutInflater.from(mContext);
        selectBeens=new ArrayList<>();
    }

    public List<CityBean> getDatas() {
        return mDatas;
    }

    /**
     * Returns this so the call can be chained after construction. onBindViewHolder indexes
     * selectBeens by position, so a row can only bind once this method has added an entry for it.
     */
    public SelectFriendAdapter setDatas(List<CityBean> mDatas) {
        this.mDatas = mDatas;
        for (int i=0;i<mDatas.size();i++){
            SelectBean  selectBean=new SelectBean();
            selectBean.setSelect("0");
            selectBeens.add(selectBean);
        }
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_city,parent,false));
    }
    public void setListener(SelectFriendListener onClickListener) {
        selectFriendListener=onClickListener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CityBean cityBean = mDatas.get(position);
        holder.tvCity.setText(cityBean.getCity());
        // The icon is set from the stored state on every bind because a recycled holder still
        // shows the icon state of the row it last displayed.
        holder.ivselect.setSelected(selectBeens.get(position).getSelect().equals("1"));
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" = not selected, "1" = selected
                if(selectBeens.get(position).getSelect().equals("0")) {
                    holder.ivselect.setSelected(true);
                    selectBeens.get(position).setSelect("1");
                } else {
                    holder.ivselect.setSelected(false);
                    selectBeens.get(position).setSelect("0");
                }
                // The list is rebuilt from scratch in row order on every tap, so the listener
                // always gets the full current selection. For example, tapping rows 1 and 2 of
                // three gives [id1, id2], and tapping row 1 again gives [id2].
                ArrayList<String> list=new ArrayList<>();
                for(int i=0;i<mDatas.size();i++){
                    if(selectBeens.get(i).getSelect().equals("1")){
                        list.add(mDatas.get(i).getUserId());
                    }
                }
                selectFriendListener.onClick(list);
            }
        });

        new RequestOptions().centerCrop();
        // The URL is PICTURE_ADDRESS followed by the row's avatar path, and the default_pic
        // resource is shown when the load fails.
        RequestOptions avatarOptions = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);
        Glide.with(mContext)
                .load(UrlConst.PICTURE_ADDRESS+cityBean.getAvatar())
                .apply(avatarOptions)
                .into(holder.avatar);
        holder.ivselect.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return mDatas != null ? mDatas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCity;
        ImageView avatar;
        View content;
        ImageView ivselect;
        public ViewHolder(View itemView) {
            super(itemView);
            tvCity= itemView.findViewById(R.id.tvCity);
            avatar= itemView.findViewById(R.id.ivAvatar);
            content=itemView.findViewById(R.id.content);
            ivselect= itemView.findViewById(R.id.iv_icon);

        }
    }
}
