/*
 * A variant of the friend picker that also receives a list of user ids whose rows are shown as
 * already chosen and locked. setDatas builds selectBeens parallel to mDatas, starting every row at
 * "0" and then marking "2" on each row whose userId appears in idlist. Taps flip only "0" and "1"
 * rows. The listener receives the ids of "1" rows alone, so preset users never appear in what it
 * reports. setDatas and setListener must run before rows bind or are tapped.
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

public class SelectFriendJiaAdapter extends RecyclerView.Adapter<SelectFriendJiaAdapter.ViewHolder> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<CityBean> mDatas;

    private SelectFriendListener selectFriendListener;
    private  ArrayList<SelectBean>  selectBeens;
    /**
     * Holds the ids passed to setDatas; it is only read while that call marks locked rows.
     */
    private  ArrayList<String> idlist;

    public SelectFriendJiaAdapter(Context mContext, List<CityBean> mDatas){
        this.mContext=mContext;
        this.mDatas=mDatas;
        this.mInflater=LayoutInflater.from(mContext);
        selectBeens=new ArrayList<>();
    }

    public List<CityBean> getDatas() {
        return mDatas;
    }

    public SelectFriendJiaAdapter setDatas(List<CityBean> mDatas, ArrayList<String> idlist) {
        this.mDatas = mDatas;
        this.idlist = idlist;
        for (int i=0;i<mDatas.size();i++){
            SelectBean  selectBean=new SelectBean();
            selectBean.setSelect("0");
            selectBeens.add(selectBean);
        }
        // "2" marks users that are already in the list and cannot be toggled
        for(int i=0;i<idlist.size();i++) {
            for (int j = 0; j < mDatas.size(); j++) {
                if (idlist.get(i).equals(mDatas.get(j).getUserId())) {
                    selectBeens.get(j).setSelect("2");
                }
            }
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
        // "2" rows are fixed as selected; the others show their own state.
        if(selectBeens.get(position).getSelect().equals("2")) {
            holder.ivselect.setSelected(true);
            holder.ivselect.setClickable(false);
        } else {
            holder.ivselect.setSelected(selectBeens.get(position).getSelect().equals("1"));
        }
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // A "2" row matches neither branch, so a tap leaves its state and icon alone
                    // but still resends the current list.
                    if(selectBeens.get(position).getSelect().equals("0")) {
                        holder.ivselect.setSelected(true);
                        selectBeens.get(position).setSelect("1");
                    } else if(selectBeens.get(position).getSelect().equals("1")) {
                        holder.ivselect.setSelected(false);
                        selectBeens.get(position).setSelect("0");
                    }
                // Only "1" rows are collected: with states 0, 2, 0 as above, tapping u1 reports
                // [u1] and never includes u2.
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
        // Avatar loading works as in the plain picker: high priority, with default_pic shown when
        // the load fails.
        RequestOptions avatarOptions = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);
        Glide.with(mContext)
                .load(UrlConst.PICTURE_ADDRESS+cityBean.getAvatar())
                .apply(avatarOptions)
                .into(holder.avatar);
        holder.ivselect.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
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
