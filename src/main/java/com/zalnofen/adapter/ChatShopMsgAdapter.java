/*
 * Feeds a RecyclerView chat list of text and picture messages, each drawn on the left or the
 * right. The view type comes from each entity's type string and msgType flag, picks one of four
 * layouts, and tells the ViewHolder which views to look up. Binding loads the avatar, decides
 * whether a time header shows by comparing the item's timestamp with the previous item's, then
 * fills text or loads a tappable picture. The add methods refresh the whole list; clearData does
 * not, so callers must trigger a refresh themselves after clearing.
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
import com.zalnofen.activity.ImagePagerActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.ChatshopMsgEntity;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatShopMsgAdapter extends RecyclerView.Adapter<ChatShopMsgAdapter.ViewHolder> {
    private List<ChatshopMsgEntity> dataList = new ArrayList<>();
    private Context mContext;

    private RequestOptions avatarOptions;
    private RequestOptions pictureOptions;

    /**
     * View-type codes: the FROM types use the left layouts and the TO types the right ones; the
     * values only need to be distinct.
     */
    private final int MSG_FROM = 1;
    private final int MSG_TO = 0;
    private final int PIC_FROM = 4;
    private final int PIC_TO = 5;

    public ChatShopMsgAdapter(Context context) {
        this(context, new ArrayList<ChatshopMsgEntity>());
    }

    /**
     * The given list is stored by reference, so the add and clear methods change the caller's list
     * as well.
     */
    public ChatShopMsgAdapter(Context context, List<ChatshopMsgEntity> dataList) {
        mContext = context;
        this.dataList = dataList;
        //实例化RequestOptions
        avatarOptions = new RequestOptions().centerCrop();
        //组装自己想要的请求
        avatarOptions = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);

        //实例化RequestOptions
        pictureOptions = new RequestOptions().centerCrop();
        //组装自己想要的请求
        pictureOptions = RequestOptions.priorityOf(Priority.HIGH);
    }

    public void addAllData(List<ChatshopMsgEntity> dataList) {
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void addData(ChatshopMsgEntity chatMsgEntity) {
        this.dataList.add(chatMsgEntity);
        notifyDataSetChanged();
    }

    /**
     * position must be between 0 and the current size, as List.add requires.
     */
    public void addDatatofirst(ChatshopMsgEntity chatMsgEntity, int position) {
        this.dataList.add(position, chatMsgEntity);
        notifyDataSetChanged();
    }

    public void clearData() {
        this.dataList.clear();
    }

    /**
     * 区分左右item,不能用普通的ViewType了
     */
    @Override
    public int getItemViewType(int position) {

        // type "1" means text and "2" means picture, with msgType true selecting the left side;
        // for example type "2" with msgType false gives PIC_TO (5), and any other type string
        // falls back to MSG_FROM.
        return dataList.get(position).getType().equals("1") && dataList.get(position).getMsgType() ? MSG_FROM :
                dataList.get(position).getType().equals("1") && !dataList.get(position).getMsgType() ? MSG_TO :
                        dataList.get(position).getType().equals("2") && dataList.get(position).getMsgType() ? PIC_FROM :
                                dataList.get(position).getType().equals("2") && !dataList.get(position).getMsgType() ? PIC_TO :
                                        MSG_FROM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;

        switch (viewType) {
            case MSG_FROM:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_leftmsg, parent, false);
                break;
            case MSG_TO:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_rightmsg, parent, false);
                break;
            case PIC_FROM:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_leftpic, parent, false);
                break;
            case PIC_TO:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_rightpic, parent, false);

                break;
            default:
                break;
        }

        // The view type is passed on so the holder looks up only the views that layout contains.
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Image paths in the entity are relative and are prefixed with PICTURE_ADDRESS.
        Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + dataList.get(position).getAvatar()).apply(avatarOptions).into(holder.iv_userhead);
        // getDate must hold a whole number, because it is parsed as a long here and for the
        // previous item below.
        long stamp = Long.parseLong(dataList.get(position).getDate());

        String sendTime = TimeUtil.secondToTime(dataList.get(position).getDate());

        if (!sendTime.equals("")) {
            holder.tv_sendtime.setText(sendTime);
            holder.tv_sendtime.setVisibility(View.VISIBLE);
        } else {
            holder.tv_sendtime.setVisibility(View.GONE);
        }
        // The first row shows its time whenever TimeUtil gives a non-empty string, since there is
        // no earlier message to compare with.
        if (position == 0) {
            if (!sendTime.equals("")) {
                holder.tv_sendtime.setText(sendTime);
                holder.tv_sendtime.setVisibility(View.VISIBLE);
            } else {
                holder.tv_sendtime.setVisibility(View.GONE);
            }
        } else if (position < dataList.size() && !sendTime.equals("")) {
            long previousStamp = Long.parseLong(dataList.get(position - 1).getDate());

            // show the time only when more than 3 minutes passed since the previous message
            Long interval = (stamp - previousStamp) / 60;
            LogUtil.e("time" + interval);
            LogUtil.e("stamp2" + previousStamp);
            LogUtil.e("stamp1" + stamp);
            if (interval > 3) {
                holder.tv_sendtime.setVisibility(View.VISIBLE);
            } else {
                holder.tv_sendtime.setVisibility(View.GONE);
            }
        }


        // The same view-type logic as in onCreateViewHolder, so only the view the holder looked up
        // for this type is touched.
        switch (getItemViewType(position)) {
            case MSG_FROM:
            case MSG_TO:
                holder.tv_chatcontent.setText(dataList.get(position).getMessage());
                break;
            case PIC_FROM:
                // Tapping a picture opens the image pager with a one-item list holding this
                // picture, passing the view size measured at bind time.
                Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + dataList.get(position).getMessage()).apply(pictureOptions).into(holder.iv_pic);
                final ImagePagerActivity.ImageSize fromImageSize = new ImagePagerActivity.ImageSize(holder.iv_pic.getMeasuredWidth(), holder.iv_pic.getMeasuredHeight());
                holder.iv_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> photoUrls = new ArrayList<String>();
                                photoUrls.add(UrlConst.PICTURE_ADDRESS + dataList.get(position).getMessage());
                                ImagePagerActivity.startImagePagerActivity(mContext, photoUrls, position, fromImageSize);
                    }
                });
                break;
            case PIC_TO:
                Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + dataList.get(position).getMessage()).apply(pictureOptions).into(holder.iv_pic);
                final ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(holder.iv_pic.getMeasuredWidth(), holder.iv_pic.getMeasuredHeight());
                holder.iv_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> photoUrls = new ArrayList<String>();
                                photoUrls.add(UrlConst.PICTURE_ADDRESS + dataList.get(position).getMessage());
                                ImagePagerActivity.startImagePagerActivity(mContext, photoUrls, position, imageSize);
                    }
                });
                break;
            default:
                break;
        }


    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_chatcontent;
        public ImageView iv_userhead;
        public ImageView iv_pic;
        public TextView tv_sendtime;

        /**
         * Only the fields matching the type are set: tv_chatcontent stays null for picture rows
         * and iv_pic stays null for text rows.
         */
        public ViewHolder(final View itemView, int type) {
            super(itemView);
            tv_sendtime = itemView.findViewById(R.id.tv_sendtime);
            iv_userhead = itemView.findViewById(R.id.iv_userhead);
            switch (type) {
                case MSG_FROM:
                case MSG_TO:
                    tv_chatcontent = itemView.findViewById(R.id.tv_chatcontent);
                    break;
                case PIC_FROM:
                case PIC_TO:
                    iv_pic = itemView.findViewById(R.id.iv_pic);
                    break;
                default:
                    break;
            }
        }

    }


}
