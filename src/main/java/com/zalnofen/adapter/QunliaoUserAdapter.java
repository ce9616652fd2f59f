/*
 * Shows the members of a group chat as avatar tiles, followed by one or two action tiles. The tag
 * chosen at construction decides the trailing tiles: "0" adds only an add tile, and any other
 * value adds an add tile and then a delete tile. getItemViewType derives each position's kind from
 * the list size, and onCreateViewHolder, ViewHolder and onBindViewHolder all branch on that kind,
 * so the four must stay in step. setList and append keep the member list and the id list aligned.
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
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zalnofen.R;
import com.zalnofen.activity.QunDelActivity;
import com.zalnofen.activity.SelectFriendjiaActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.GroupInfoBean;

import java.util.ArrayList;
import java.util.List;

public class QunliaoUserAdapter extends RecyclerView.Adapter<QunliaoUserAdapter.ViewHolder> {
    /**
     * View type codes: they pick the layout in onCreateViewHolder and decide which views
     * ViewHolder looks up.
     */
    public final int BODY = 0;
    public final int ADD = 1;
    public final int DEL = 2;

    private ArrayList<GroupInfoBean.DataBean> lists;
    private Context context;
    private RequestOptions options;

    /**
     * The user ids of lists, in list order; setList clears both. It is passed to
     * SelectFriendjiaActivity as "ids".
     */
    private ArrayList<String> ids = new ArrayList<>();
    private String tag;
    /**
     * The group id handed to both the add screen and the delete screen.
     */
    private String id;

    public QunliaoUserAdapter(Context context,String id, String tag) {
        this.context = context;
        this.tag = tag;
        this.lists = new ArrayList<>();
        new RequestOptions().centerCrop();
        options = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);
        this.id = id;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the members are action tiles: with 3 members and tag "0", position 3 is
        // ADD; with any other tag, position 3 is ADD and position 4 is DEL.
        int type;
        if (tag.equals("0")) {
            if (position == lists.size()) {
                type = ADD;
            } else {
                type = BODY;
            }
        } else {
            if (position == lists.size()) {
                type = ADD;
            } else if (position == lists.size() + 1) {
                type = DEL;
            } else {
                type = BODY;
            }
        }
        return type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every code getItemViewType returns has a case here, so view is set before the holder is
        // built.
        View view = null;
        switch (viewType) {
            case BODY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qunliao_user, parent, false);
                break;
            case ADD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qunliao_user_add, parent, false);
                break;
            case DEL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qunliao_user_del, parent, false);
                break;
        }
        return new ViewHolder(view, viewType);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Only the views for this position's type were looked up in ViewHolder, so each case
        // touches just those fields.
        int type = getItemViewType(position);
        switch (type) {
            case BODY:
                holder.tv_name.setText(lists.get(position).getUsername());
                Glide.with(context).load(UrlConst.PICTURE_ADDRESS + lists.get(position).getAvatar()).apply(options).into(holder.iv_userhead);
                break;
            case ADD:
                holder.iv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SelectFriendjiaActivity.class);
                        intent.putExtra("id", id);
                        // ids holds every current member's user id, in list order.
                        intent.putStringArrayListExtra("ids", ids);
                        context.startActivity(intent);
                    }
                });
                break;
            case DEL:
                holder.iv_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, QunDelActivity.class);
                        intent.putExtra("id", id);
                        context.startActivity(intent);
                    }
                });

                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the add tile, or two for add and delete, matching getItemViewType: 3
        // members give 4 or 5 items.
        return tag.equals("0") ? lists.size() + 1 : lists.size() + 2;
    }

    public void setList(List<GroupInfoBean.DataBean> incomebean) {
        lists.clear();
        ids.clear();
        append(incomebean);
    }

    public void append(List<GroupInfoBean.DataBean> incomebean) {
        lists.addAll(incomebean);
        // Each appended member's user id is copied into ids in the same order, which keeps ids the
        // same length as lists.
        for (int i = 0; i < incomebean.size(); i++) {
            ids.add(incomebean.get(i).getUserId());
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_userhead;
        public ImageView iv_del;
        public ImageView iv_add;
        public TextView tv_name;

        /**
         * Only the views of the given type are looked up; the other fields stay null in this
         * holder.
         */
        public ViewHolder(View itemView, int type) {
            super(itemView);
            if (type == ADD) {
                iv_add = itemView.findViewById(R.id.ivAdd);
            } else if (type == DEL) {
                iv_del = itemView.findViewById(R.id.ivDel);
            } else if (type == BODY) {
                iv_userhead = itemView.findViewById(R.id.ivAvatar);
                tv_name = itemView.findViewById(R.id.tv_name);
            }
        }

    }
}
