/*
 * Feeds an expandable list from CartListBean shops and their rows. The check marks are kept apart
 * from the beans, in a set of cart ids. getChecked walks shops and rows in order and picks out the
 * rows whose id is in that set. Each check change and each accepted quantity change calls
 * CheckListener so the screen can redo its total. A quantity change goes to the server first, and
 * only a 200 answer writes the new number into the bean and redraws. Delete only posts a message
 * with the cart id and both positions; remove takes out a row by those same two positions.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CartListBean;
import com.zalnofen.entity.DeleteCartMessage;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart: a group a shop, and in each its rows with a check box, picture, spec, price and
 * quantity. The quantity buttons send CartModify; delete asks the screen through DeleteCartMessage.
 */
public class ShopCartAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Empty until setList; setList stores the caller's list, and remove edits it in place.
     */
    private List<CartListBean.DataBean> list = new ArrayList<>();
    /** The cart ids of the checked rows. */
    private Set<String> checked = new HashSet<>();
    /**
     * Called on every check change and every accepted quantity change, so it must be set before
     * either can happen.
     */
    private CheckListener listener;

    /** Told when a row's check or quantity changes, so the total can be redrawn. */
    public interface CheckListener {
        void onChange();
    }

    public ShopCartAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Leaves checked as it is, so ids still present in the new list stay checked.
     */
    public void setList(List<CartListBean.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setCheckListener(CheckListener listener) {
        this.listener = listener;
    }

    /** The checked rows, shop by shop. */
    public List<CartListBean.DataBean.ListBean> getChecked() {
        // E.g. shops A [a1, a2] and B [b1] with a2 and b1 checked give [a2, b1].
        List<CartListBean.DataBean.ListBean> rows = new ArrayList<>();
        for (CartListBean.DataBean group : list) {
            for (CartListBean.DataBean.ListBean child : group.getList()) {
                if (checked.contains(child.getId())) {
                    rows.add(child);
                }
            }
        }
        return rows;
    }

    /** Takes out a deleted row, and its shop when that was the shop's last row. */
    public void remove(int groupPosition, int childPosition) {
        // The group goes too when it empties, so no shop heading shows without rows.
        list.get(groupPosition).getList().remove(childPosition);
        if (list.get(groupPosition).getList().size() == 0) {
            list.remove(groupPosition);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return list.get(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids, and hasStableIds is false to match, since remove shifts them.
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
        // Inflates only when no view is handed in for reuse; otherwise the old view is refilled
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cart_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(groupPosition).getUsername());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cart_child, parent, false);
        }
        // Fetched once per bind and captured by every listener below, so each button acts on this
        // row.
        final CartListBean.DataBean.ListBean child = list.get(groupPosition).getList().get(childPosition);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(child.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_attr)).setText(child.getAttrTitle());
        ((TextView) convertView.findViewById(R.id.tv_price)).setText("¥" + child.getAmount());
        ((TextView) convertView.findViewById(R.id.tv_num)).setText(child.getNum());
        Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + child.getCover())
                .apply(new RequestOptions().error(R.mipmap.default_pic)).into((ImageView) convertView.findViewById(R.id.iv_pic));
        final CheckBox cbCheck = convertView.findViewById(R.id.cb_check);
        // Set from the id set on every bind, since a reused view still shows the last row's check.
        cbCheck.setChecked(checked.contains(child.getId()));
        // A click listener rather than a change listener, so the setChecked above does not fire
        // it.
        cbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when the click arrives, so isChecked is the new
                // state.
                if (cbCheck.isChecked()) {
                    checked.add(child.getId());
                } else {
                    checked.remove(child.getId());
                }
                listener.onChange();
            }
        });
        convertView.findViewById(R.id.tv_jian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // below 1 the server refuses it
                modify(child, Integer.parseInt(child.getNum()) - 1);
            }
        });
        convertView.findViewById(R.id.tv_jia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // above the stock the server refuses it
                modify(child, Integer.parseInt(child.getNum()) + 1);
            }
        });
        convertView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row stays until remove is called; the message carries the cart id and the
                // two positions that remove takes.
                DeleteCartMessage message = new DeleteCartMessage();
                message.setCode(200);
                message.setCart_id(child.getId());
                message.setGroubPosition(groupPosition);
                message.setChildPosition(childPosition);
                EventBus.getDefault().post(message);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** Sets the row's quantity to num (CartModify); the row shows it once the server agrees. */
    private void modify(final CartListBean.DataBean.ListBean child, final int num) {
        // Tagged with this adapter, so OkGo can cancel its requests by that tag.
        OkGo.<String>post(UrlConst.CartModify)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(mContext, "user_token", ""))
                .params("cart_id", child.getId())
                .params("num", num + "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // A result of 2 from the token check stops here with nothing changed.
                            if (CheckTokenUtil.getmsg(jsonObject, mContext) == 2) {
                                return;
                            }
                            // Only code 200 writes the new count; any other code leaves the row as
                            // it was and shows the server's msg.
                            if (jsonObject.getInt("code") == 200) {
                                child.setNum(num + "");
                                notifyDataSetChanged();
                                // Runs after the bean holds the new count, so a total built from
                                // getChecked sees it.
                                listener.onChange();
                            } else {
                                ToastUtil.showShort(mContext, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failed request only logs; the row keeps its old count.
                        Log.e("cartmodify", "onfail: " + response.getException());
                    }
                });
    }
}
