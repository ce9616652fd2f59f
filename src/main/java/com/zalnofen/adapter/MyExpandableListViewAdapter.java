/*
 * Backs an ExpandableListView with two parallel lists: groupList names each group, and childList
 * holds that group's conversations at the same index. Group rows show only the name. Child rows
 * show the name, the last content, the time converted by TimeUtil, an unread badge hidden when the
 * count is "0", and the avatar. Tapping a child starts ChatShopActivity with the other user's id,
 * goods id, name, avatar, and a type_style of group position plus 1. Both lists are held by
 * reference, and refresh makes changes to them visible.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnofen.R;
import com.zalnofen.activity.ChatShopActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.ChildData;
import com.zalnofen.entity.GroupData;
import com.zalnofen.util.TimeUtil;

import java.util.List;

/**
 * The message centre: the groups (商城 / 工作 / 物品) and in each the conversations, with the last
 * message and the unread count. A conversation opens the goods chat with its user and item; the
 * group's position + 1 is its type_style.
 */
public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<GroupData> groupList;
    /**
     * Needs one inner list per group in the same order; a missing inner list makes
     * getChildrenCount throw IndexOutOfBoundsException.
     */
    private List<List<ChildData>> childList;

    public MyExpandableListViewAdapter(Context context, List<GroupData> groupList, List<List<ChildData>> childList) {
        this.mContext = context;
        this.groupList = groupList;
        this.childList = childList;
    }

    /** Shows the lists' new content and opens the group. */
    public void refresh(ExpandableListView expandableListView, int groupPosition) {
        // Notifies first so the view sees the new counts, then collapses and re-expands so the
        // group redraws and is left open even if it was closed.
        notifyDataSetChanged();
        expandableListView.collapseGroup(groupPosition);
        expandableListView.expandGroup(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions; since hasStableIds returns false, the view does not rely on them
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses a recycled view when one is offered and inflates only when none is.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(groupList.get(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg_child, parent, false);
        }
        // final so the click listener below can read this child.
        final ChildData child = childList.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(child.getUsername());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(child.getContent());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(TimeUtil.secondToTime(child.getTime()));
        TextView tvNum = convertView.findViewById(R.id.tv_num);
        // getNum returns text here, shown as is and compared with "0" just below.
        tvNum.setText(child.getNum());
        // Any count other than exactly "0" shows the badge, including empty text.
        tvNum.setVisibility("0".equals(child.getNum()) ? View.GONE : View.VISIBLE);
        Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + child.getAvatar())
                .apply(new RequestOptions().error(R.mipmap.default_pic)).into((ImageView) convertView.findViewById(R.id.iv_user));
        // Set on every bind, so a recycled view opens the conversation it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChatShopActivity.class);
                intent.putExtra("aid", child.getId());
                intent.putExtra("goods_id", child.getGoodsid());
                intent.putExtra("aname", child.getUsername());
                intent.putExtra("aavatar", child.getAvatar());
                // The first group gives "1", the second "2", the third "3", passed as a String.
                intent.putExtra("type_style", String.valueOf(groupPosition + 1));
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
