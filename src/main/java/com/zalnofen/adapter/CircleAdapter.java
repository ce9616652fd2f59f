/*
 * Renders each post and rebuilds its picture grid and comment list on every bind. Commenting and
 * replying don't call the hosting screen directly. Instead they send the local broadcasts
 * "addcomment" and "zhuijiacomment" with the post id, plus the comment id and name for replies.
 * These have effect only for a receiver registered on the same LocalBroadcastManager. setList
 * replaces the list, and append extends it for paging.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnofen.R;
import com.zalnofen.activity.CircleDetailActivity;
import com.zalnofen.activity.CircleXiangceActivity;
import com.zalnofen.activity.ImagePagerActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.FriendCircleBean;
import com.zalnofen.util.TimeUtil;
import com.zalnofen.view.ShareWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Work-circle posts: the writer (opens their album), the text, the pictures (open the viewer), the
 * comments and replies. 评论 asks the screen for a comment ("addcomment"), a tap on a comment for a
 * reply to it ("zhuijiacomment"), 分享 opens the share window. In the feed (mode "2") a post opens
 * its detail; in the detail (mode "1") it doesn't.
 */
public class CircleAdapter extends RecyclerView.Adapter<CircleAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Fixed for the adapter's life: "2" adds the post-level tap, any other value leaves rows
     * without one.
     */
    private String mode;
    private List<FriendCircleBean.DataBean> list = new ArrayList<>();

    public CircleAdapter(Context context, String mode) {
        this.mContext = context;
        this.mode = mode;
    }

    public void setList(List<FriendCircleBean.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Adds into whatever list setList stored, so that list must be mutable.
     */
    public void append(List<FriendCircleBean.DataBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_circle, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FriendCircleBean.DataBean bean = list.get(position);
        RequestOptions options = new RequestOptions().error(R.mipmap.default_pic).placeholder(R.mipmap.default_pic);
        Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + bean.getAvatar()).apply(options).into(holder.ivUser);
        holder.tvName.setText(bean.getUsername());
        holder.tvContent.setText(bean.getContent());
        holder.tvTime.setText(TimeUtil.secondToTime(bean.getCreateTime()));
        holder.ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, CircleXiangceActivity.class).putExtra("id", bean.getUserId()));
            }
        });
        // Because mode never changes, every row in one adapter either gets this listener or none
        // does, so recycled rows stay consistent.
        if ("2".equals(mode)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, CircleDetailActivity.class).putExtra("cid", bean.getId()));
                }
            });
        }
        // Full URLs are built once per bind so the viewer gets the whole set plus the tapped
        // index. For example, tapping the third picture opens the viewer at index 2.
        final List<String> urls = new ArrayList<>();
        for (String file : bean.getFiles()) urls.add(UrlConst.PICTURE_ADDRESS + file);
        // Holders are recycled. Without clearing, a reused row would keep the previous post's
        // pictures next to the new ones.
        holder.glPics.removeAllViews();
        for (int i = 0; i < urls.size(); i++) {
            ImageView pic = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_circle_pic, holder.glPics, false);
            Glide.with(mContext).load(urls.get(i)).apply(new RequestOptions().error(R.mipmap.empty_photo)).into(pic);
            final int index = i;
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePagerActivity.startImagePagerActivity(mContext, urls, index, new ImagePagerActivity.ImageSize(v.getWidth(), v.getHeight()));
                }
            });
            holder.glPics.addView(pic);
        }
        // Cleared for the same recycling reason, so comments from another post never linger.
        holder.llComments.removeAllViews();
        for (final FriendCircleBean.DataBean.CommentUserBean comment : bean.getCommentUser()) {
            TextView row = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_circle_comment, holder.llComments, false);
            // A comment is a reply when pid is present and not "0". A pid of "0" or null gives
            // "A：text"; a pid of "15" gives "A 回复 B：text".
            boolean reply = comment.getPid() != null && !"0".equals(comment.getPid());
            row.setText(comment.getUsername() + (reply ? " 回复 " + comment.getAusername() : "") + "：" + comment.getContent());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reply targets the tapped comment: its id goes as pid and its writer's
                    // name as ausername, to address the reply to that writer.
                    Intent intent = new Intent("zhuijiacomment");
                    intent.putExtra("cid", bean.getId());
                    intent.putExtra("pid", comment.getId());
                    intent.putExtra("ausername", comment.getUsername());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            });
            holder.llComments.addView(row);
        }
        holder.tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("addcomment").putExtra("cid", bean.getId()));
            }
        });
        holder.tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareWindow(v, mContext, bean.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivUser;
        TextView tvName, tvContent, tvTime, tvComment, tvShare;
        GridLayout glPics;
        LinearLayout llComments;

        ViewHolder(View itemView) {
            super(itemView);
            ivUser = itemView.findViewById(R.id.iv_user);
            tvName = itemView.findViewById(R.id.tv_name);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvComment = itemView.findViewById(R.id.tv_comment);
            tvShare = itemView.findViewById(R.id.tv_share);
            glPics = itemView.findViewById(R.id.gl_pics);
            llComments = itemView.findViewById(R.id.ll_comments);
        }
    }
}
