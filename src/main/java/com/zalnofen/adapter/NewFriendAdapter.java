/*
 * Shows each friend request with name, note and avatar, plus an accept button that is disabled and
 * shows a done label once status is "1". Tapping the button posts the requester's auser_id and the
 * stored user token to TongGuoFriend through OkGo. The reply's msg is shown as a toast, and only
 * code 200 sends the local "addfriend" broadcast. The adapter never changes a row after a reply; a
 * row's state changes only when setList supplies new data.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.NewFriendBean;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend requests: who, and the note they wrote. Accepting one (TongGuoFriend) sends the "addfriend"
 * broadcast, which reloads the list.
 */
public class NewFriendAdapter extends RecyclerView.Adapter<NewFriendAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty, so the list shows no rows before setList.
     */
    private List<NewFriendBean.DataBean> list = new ArrayList<>();

    public NewFriendAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List<NewFriendBean.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_new_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NewFriendBean.DataBean bean = list.get(position);
        holder.tvName.setText(bean.getUsername());
        holder.tvContent.setText(bean.getContent());
        Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + bean.getAvatar())
                .apply(new RequestOptions().error(R.mipmap.default_pic)).into(holder.ivUser);
        // Any status other than "1", null included, counts as not yet accepted.
        boolean accepted = "1".equals(bean.getStatus());
        // A disabled button fires no clicks, so a row already added cannot be accepted again.
        holder.btnAccept.setEnabled(!accepted);
        holder.btnAccept.setText(accepted ? "已添加" : "接受");
        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // auser_id is the requester's id from the bean, captured when the row was bound.
                accept(bean.getAuserId());
            }
        });
    }

    private void accept(String auserId) {
        // The token is read from the "user_token" preference, with empty text if it is absent. The
        // request is tagged with this adapter, so OkGo can cancel it by that tag.
        OkGo.<String>post(UrlConst.TongGuoFriend)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(mContext, "user_token", ""))
                .params("auser_id", auserId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // getString and getInt throw JSONException for a missing key, which
                            // the catch below absorbs. The toast comes before the code check, so
                            // messages from failed requests are shown too.
                            JSONObject root = new JSONObject(response.body());
                            ToastUtil.showShort(mContext, root.getString("msg"));
                            // Only code 200 sends the broadcast; any other code just shows the
                            // message.
                            if (root.getInt("code") == 200) {
                                // LocalBroadcastManager delivers only to receivers inside this
                                // app's process.
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("addfriend"));
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed; no broadcast is sent.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network or HTTP failure is only logged; nothing is shown, and the
                        // button stays enabled.
                        LogUtil.e("addfriend--failed--" + response.getException());
                    }
                });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivUser;
        TextView tvName, tvContent;
        Button btnAccept;

        public ViewHolder(View itemView) {
            super(itemView);
            ivUser = itemView.findViewById(R.id.iv_user);
            tvName = itemView.findViewById(R.id.tv_name);
            tvContent = itemView.findViewById(R.id.tv_content);
            btnAccept = itemView.findViewById(R.id.btn_accept);
        }
    }
}
