/*
 * Lists the users who responded to one of the current user's postings and turns each row's buttons
 * into the next step for that user. The list and a stage code, extras, arrive together through
 * setList. onBindViewHolder reads each row's status together with extras to decide which buttons
 * show, and the click handlers use the same extras to pick an action. Each action either opens
 * another screen with the posting's fid and money, or calls Qddelivery or getMoney, which POST to
 * the server and react to its JSON reply.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.activity.FabuZhifuActivity;
import com.zalnofen.activity.MyInfoActivity;
import com.zalnofen.activity.MyMessageActivity;
import com.zalnofen.activity.WorkPingLunActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.dialog.ChoiceDialog;
import com.zalnofen.dialog.FaLianXiDialog;
import com.zalnofen.entity.LookBean;
import com.zalnofen.entity.NumMessage;
import com.zalnofen.listener.ExitListener;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;
import com.zalnofen.view.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyfabuworkckAdapter extends RecyclerView.Adapter<MyfabuworkckAdapter.ViewHolder> {


    /**
     * Stage code given by setList; it is compared against "1" to "4" both when binding and inside
     * click handlers, so setList must run before rows are bound.
     */
    private String extras;
    private ArrayList<LookBean.DataBean> lists;
    private Context context;
    RequestOptions options;
    /**
     * fid and money come from the constructor and are forwarded unchanged to every screen and
     * request that needs them.
     */
    private String fid;
    private String money;

    public MyfabuworkckAdapter(Context context, String fid, String money) {
        this.fid = fid;
        this.money = money;
        this.context = context;
        lists = new ArrayList<>();
        new RequestOptions().centerCrop();
        // Avatar loads use high priority and show default_pic when the image fails to load.
        options = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against parent for its layout params but not attached, because
        // RecyclerView adds it itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_fabu_workck, parent, false));
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final LookBean.DataBean dataBean = lists.get(position);
        // The avatar value is a path appended to PICTURE_ADDRESS.
        Glide.with(context).load(UrlConst.PICTURE_ADDRESS + dataBean.getAvatar()).apply(options).into(holder.ivUser);
        holder.tvName.setText(dataBean.getUsername());
        // The star value is divided by 100 with integer division and then capped at 5, so "350"
        // gives 3 stars and "720" gives 7, cut to 5.
        int star = Integer.parseInt(dataBean.getStar()) / 100;
        if (star > 5) {
            star = 5;
        }
        holder.star.setStar(star);
        String status = lists.get(position).getStatus();
        // Status "1" outside stage "1" shows only btnXuan and paints both the row and the divider
        // with the #999999 colour.
        if (status.equals("1")&&!extras.equals("1")) {
            holder.btnZhifur.setVisibility(View.GONE);
            holder.btnXuan.setVisibility(View.VISIBLE);
            holder.btnChakan.setVisibility(View.GONE);
            holder.btnLianXi.setVisibility(View.GONE);
            holder.rl.setBackgroundColor(Color.parseColor("#999999"));
            holder.vDivider.setBackgroundColor(Color.parseColor("#999999"));
        } else if (status.equals("2")) {
//            待支付\待评论\已完成
            switch (extras) {
                // For status "2": stage "2" shows btnZhifur labelled 支付 plus btnLianXi, stage "3"
                // shows the same two with btnZhifur relabelled 评论, and stage "4" shows only
                // btnChakan.
                case "2":
                    holder.btnZhifur.setText("支付");
                    holder.btnZhifur.setVisibility(View.VISIBLE);
                    holder.btnXuan.setVisibility(View.GONE);
                    holder.btnChakan.setVisibility(View.GONE);
                    holder.btnLianXi.setVisibility(View.VISIBLE);
                    break;
                case "3":
                    holder.btnZhifur.setVisibility(View.VISIBLE);
                    holder.btnXuan.setVisibility(View.GONE);
                    holder.btnChakan.setVisibility(View.GONE);
                    holder.btnZhifur.setText("评论");
                    holder.btnLianXi.setVisibility(View.VISIBLE);
                    break;
                case "4":
                    holder.btnZhifur.setVisibility(View.GONE);
                    holder.btnXuan.setVisibility(View.GONE);
                    holder.btnChakan.setVisibility(View.VISIBLE);
                    holder.btnChakan.setText("查看评价");
                    holder.btnLianXi.setVisibility(View.GONE);
                    break;
            }
            // Every status "2" row gets white backgrounds, whatever the stage.
            holder.rl.setBackgroundColor(Color.WHITE);
            holder.vDivider.setBackgroundColor(Color.WHITE);
        }

        // The listener is replaced on every bind, so a recycled holder always acts on the row it
        // currently shows; the dialog only opens in stage "1".
        holder.btnXuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extras.equals("1")) {
                    final ChoiceDialog choiceDialog = new ChoiceDialog(context);
                    choiceDialog.show();
                    // The window size is set after show(), once the dialog has its window, so that
                    // the dialog wraps its content.
                    WindowManager.LayoutParams lp = choiceDialog.getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    choiceDialog.getWindow().setAttributes(lp);
                    choiceDialog.setListener(new ExitListener() {
                        @Override
                        public void onClick() {
                            // Confirming in the dialog sends Qddelivery for this row's user and
                            // passes the holder so the reply can update its buttons.
                            Qddelivery(dataBean.getUserId(), holder);
                        }
                    });
                }
            }
        });
        holder.btnZhifur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Stage "2" first fetches a value through getMoney, which opens the next screen
                // itself; stage "3" opens WorkPingLunActivity directly; any other stage does
                // nothing.
                switch (extras) {
                    case "2":
                        getMoney(dataBean.getUsername(), dataBean.getAvatar(), dataBean.getUserId());
                        break;
                    case "3":
                        intent = new Intent(context, WorkPingLunActivity.class);
                        intent.putExtra("work_type", "1");
                        intent.putExtra("name", dataBean.getUsername());
                        intent.putExtra("icon", dataBean.getAvatar());
                        intent.putExtra("auser_id", dataBean.getUserId());
                        intent.putExtra("fid", fid);
                        intent.putExtra("y_money", money);
                        context.startActivity(intent);
                        break;
                }
            }
        });

        holder.btnChakan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MyMessageActivity for the whole posting by fid, not for this row's user.
                Intent intent = new Intent(context, MyMessageActivity.class);
                intent.putExtra("fid", fid);
                intent.putExtra("work_type", "1");
                context.startActivity(intent);
            }
        });
        holder.llPingLun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyInfoActivity.class);
                context.startActivity(intent);

            }
        });
        holder.btnLianXi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaLianXiDialog faLianXiDialog = new FaLianXiDialog(context);
                faLianXiDialog.show();
                WindowManager.LayoutParams lp = faLianXiDialog.getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                faLianXiDialog.getWindow().setAttributes(lp);
                // setData runs after show(), passing the row's bean and the posting's fid.
                faLianXiDialog.setData(dataBean, fid);
            }
        });

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Replaces both the list and the stage code; append then adds the new items and redraws every
     * row.
     */
    public void setList(List<LookBean.DataBean> incomebean, String extras) {
        this.extras = extras;
        lists.clear();
        append(incomebean);
    }

    /**
     * Adds to the end without touching extras, and refreshes the whole list rather than only the
     * new range.
     */
    public void append(List<LookBean.DataBean> incomebean) {
        lists.addAll(incomebean);
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_user)
        CircleImageView ivUser;
        @BindView(R.id.star)
        RatingBar star;
        @BindView(R.id.btn_xuan)
        Button btnXuan;
        @BindView(R.id.rl_body)
        LinearLayout rlBody;
        @BindView(R.id.btn_zhifur)
        Button btnZhifur;
        @BindView(R.id.btn_chakan)
        Button btnChakan;
        @BindView(R.id.ll_pinglun)
        LinearLayout llPingLun;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.v_divider)
        View vDivider;
        @BindView(R.id.rl)
        RelativeLayout rl;
        @BindView(R.id.btn_lianxi)
        TextView btnLianXi;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    //     Qddelivery  我的发布——确定交付
    public void Qddelivery(String userId, final ViewHolder holder) {
        // Posts the stored user_token (an empty string if none is saved), fid and the chosen
        // user's id to UrlConst.Qddelivery; the request is tagged with this adapter.
        final PostRequest postRequest;
        postRequest = OkGo.post(UrlConst.Qddelivery)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(context, "user_token", ""))
                .params("fid", fid)
                .params("auser_id", userId);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The reply is parsed as JSON with an int code and a msg string, and msg is
                    // shown whether or not code is 200.
                    JSONObject jsonObject = new JSONObject(response.body());
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        ToastUtil.showShort(context, jsonObject.getString("msg"));
                        // On code 200 the row switches to showing btnZhifur only, and a NumMessage
                        // with code 200 is posted on the default EventBus; both steps need a
                        // non-null holder.
                        if (holder != null) {
                            holder.btnZhifur.setVisibility(View.VISIBLE);
                            holder.btnXuan.setVisibility(View.GONE);
                            holder.btnChakan.setVisibility(View.GONE);

                            NumMessage numMessage = new NumMessage();
                            numMessage.setCode(200);
                            EventBus.getDefault().post(numMessage);

                        }
                    } else {
                        ToastUtil.showShort(context, jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                }

            }

            @Override
            public void onError(Response<String> response) {
                // Network failures are only logged, and the row keeps its buttons.
                Log.e("modifybeizhu", "onfail: " + response.getException());
            }
        });
    }

    /**
     * Posts only the token; on code 200 it hands the reply's data string on as "Ybi", together
     * with the posting and the row's user, to FabuZhifuActivity.
     */
    public void getMoney(final String userName, final String avatar, final String auserid) {
        HashMap<String, String> params = new HashMap<>();
        //服务请求
        params.put("token", PreferenceUtil.getPrefString(BaseApplication.getContext(), "user_token", ""));
        final PostRequest postRequest = OkGo.post(UrlConst.Money)
                .tag(this)
                .params(params);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e("money--onSuccess--" + response.body());
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        String ybi = jsonObject.getString("data");
                        Intent intent = new Intent(context, FabuZhifuActivity.class);
                        intent.putExtra("fid", fid);
                        intent.putExtra("Ybi", ybi);
                        intent.putExtra("y_money", money);
                        intent.putExtra("name", userName);
                        intent.putExtra("auser_id", auserid);
                        intent.putExtra("icon", avatar);
                        context.startActivity(intent);

                    } else {
                        // Any other code shows the server's msg and opens nothing.
                        ToastUtil.showShort(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                Log.e("money", "onfail: " + response.getException());
            }
        });
    }
}
