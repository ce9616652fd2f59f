/*
 * Keeps the conversation list in memory and reorders it as chat-socket messages arrive. notifydata
 * and notifydatagroup look up the row by type and id with find, or create it if it is absent. They
 * then move the row to index 0 with the new last message and raise the unread count only for
 * messages from others. Binding shows the message through content() and hides the badge when the
 * count is "0". A tap clears the count and opens the chat screen chosen by the row's type, passing
 * extras taken from the row.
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
import com.zalnofen.activity.ChatDanActivity;
import com.zalnofen.activity.ChatQunActivity;
import com.zalnofen.activity.ChatShopActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.AllMessageBean;
import com.zalnofen.entity.MsgwaiBean;
import com.zalnofen.entity.MsgwaigBean;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list: friends (type "1"), groups ("2") and goods chats ("3"), each with its last
 * message and unread count. A message from the chat socket updates its row and brings it to the top.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {
    private Context mContext;
    private List<AllMessageBean.DataBean> list = new ArrayList<>();

    public ChatListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List<AllMessageBean.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /** A friend's message: the other user is auser_id when the logged-in user sent it. */
    public void notifydata(MsgwaiBean bean) {
        // The sender is compared with the logged-in id from preferences. That comparison decides
        // both which id names the row and whether the unread count grows.
        String userid = PreferenceUtil.getPrefString(mContext, "userid", "");
        boolean mine = userid.equals(bean.getUserId());
        // Both directions of one chat land in the same row. If user "7" writes to "9", user_id is
        // "7" and other is auser_id "9". If "9" writes to "7", user_id is "9", so other is again
        // "9".
        String other = mine ? bean.getAuserId() : bean.getUserId();
        AllMessageBean.DataBean row = find("1", other);
        if (row == null) {
            row = new AllMessageBean.DataBean();
            row.setType("1");
            row.setId(other);
            row.setUsername(bean.getUsername());
            row.setAvatar(bean.getAvatar());
            // A new row starts at "0" for the user's own message and at "1" for one from someone
            // else.
            row.setNum(mine ? "0" : "1");
        } else {
            // Removing the row before add(0, …) keeps each conversation in the list once and moves
            // it to the top. For example, a row at index 3 goes to 0 and rows 0–2 shift down one.
            list.remove(row);
            if (!mine) {
                // The count is kept as a string, so it is parsed, incremented and written back:
                // "2" becomes "3".
                row.setNum(String.valueOf(Integer.parseInt(row.getNum()) + 1));
            }
        }
        row.setMsgType(bean.getType());
        row.setContent(bean.getContent());
        row.setCreateTime(bean.getCreateTime());
        list.add(0, row);
        // A full refresh is used because moving a row to the top changes the positions of every
        // row above it.
        notifyDataSetChanged();
    }

    /** A group's message, by group_id. */
    public void notifydatagroup(MsgwaigBean bean) {
        String userid = PreferenceUtil.getPrefString(mContext, "userid", "");
        // Group rows live under type "2", so a group and a friend that share an id never match
        // each other.
        AllMessageBean.DataBean row = find("2", bean.getGroupId());
        if (row == null) {
            row = new AllMessageBean.DataBean();
            row.setType("2");
            row.setId(bean.getGroupId());
            // The group title goes into the username slot that binding shows. The avatar is "", so
            // the load asks for the bare PICTURE_ADDRESS, and default_pic shows if that fails.
            row.setUsername(bean.getTitle());
            row.setAvatar("");
            row.setGroupNum(bean.getGroupNum());
            row.setIsEdit(bean.getIsEdit());
            row.setNum(userid.equals(bean.getUserId()) ? "0" : "1");
        } else {
            list.remove(row);
            if (!userid.equals(bean.getUserId())) {
                row.setNum(String.valueOf(Integer.parseInt(row.getNum()) + 1));
            }
        }
        row.setMsgType(bean.getType());
        row.setContent(bean.getContent());
        row.setCreateTime(bean.getCreateTime());
        list.add(0, row);
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first row matching both type and id, or null if none does.
     */
    private AllMessageBean.DataBean find(String type, String id) {
        for (AllMessageBean.DataBean row : list) {
            if (type.equals(row.getType()) && id.equals(row.getId())) {
                return row;
            }
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AllMessageBean.DataBean bean = list.get(position);
        holder.tvName.setText(bean.getUsername());
        holder.tvContent.setText(content(bean));
        holder.tvTime.setText(TimeUtil.secondToTime(bean.getCreateTime()));
        holder.tvNum.setText(bean.getNum());
        // The badge is hidden only for the exact string "0". Any other value, including an empty
        // one, shows it.
        holder.tvNum.setVisibility("0".equals(bean.getNum()) ? View.GONE : View.VISIBLE);
        Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + bean.getAvatar())
                .apply(new RequestOptions().error(R.mipmap.default_pic)).into(holder.ivUser);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is cleared before the chat opens. getAdapterPosition gives the row's
                // current index, which may differ from the bind-time position after a message has
                // moved rows.
                bean.setNum("0");
                notifyItemChanged(holder.getAdapterPosition());
                Intent intent;
                if ("1".equals(bean.getType())) {
                    intent = new Intent(mContext, ChatDanActivity.class);
                    intent.putExtra("aid", bean.getId());
                    intent.putExtra("aname", bean.getUsername());
                } else if ("2".equals(bean.getType())) {
                    intent = new Intent(mContext, ChatQunActivity.class);
                    intent.putExtra("aid", bean.getId());
                    intent.putExtra("num", bean.getGroupNum());
                    intent.putExtra("is_edit", bean.getIsEdit());
                    intent.putExtra("title", bean.getUsername());
                } else {
                    intent = new Intent(mContext, ChatShopActivity.class);
                    intent.putExtra("aid", bean.getId());
                    intent.putExtra("goods_id", bean.getGoodsId());
                    intent.putExtra("aname", bean.getUsername());
                    intent.putExtra("aavatar", bean.getAvatar());
                    intent.putExtra("type_style", bean.getTypeStyle());
                }
                mContext.startActivity(intent);
            }
        });
    }

    /** The last message as the row shows it: text as it is, anything else by its kind. */
    private String content(AllMessageBean.DataBean bean) {
        // Types "2" to "6" show a bracketed label. "1" and any unlisted type show the message text
        // itself.
        switch (bean.getMsgType()) {
            case "2":
                return "[图片]";
            case "3":
                return "[语音]";
            case "4":
                return "[视频]";
            case "5":
                return "[红包]";
            case "6":
                return "[位置]";
            default:
                return bean.getContent();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivUser;
        TextView tvName, tvContent, tvTime, tvNum;

        public ViewHolder(View itemView) {
            super(itemView);
            ivUser = itemView.findViewById(R.id.iv_user);
            tvName = itemView.findViewById(R.id.tv_name);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvNum = itemView.findViewById(R.id.tv_num);
        }
    }
}
