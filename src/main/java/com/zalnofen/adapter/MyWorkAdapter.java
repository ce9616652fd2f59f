/*
 * Shows the user's work entries in a RecyclerView, one item_my_work row per entry. Each entry's
 * status string becomes a progress label, a colour and a set of visible action buttons. Data comes
 * in through setList or append, which fill the shared lists and redraw every row. Listeners bound
 * in onBindViewHolder open the detail, comment or message screens, or show a dialog. Confirming
 * the completion dialog calls completed, which posts the entry's id to the server and, on a 200
 * code, sets that entry's status to "3" and redraws.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.activity.MyMessageActivity;
import com.zalnofen.activity.WorkDetailActivity;
import com.zalnofen.activity.WorkPingLunActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.dialog.JieLianXiDialog;
import com.zalnofen.dialog.WanchengDialog;
import com.zalnofen.entity.MyWorkBean;
import com.zalnofen.listener.ExitListener;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkAdapter.ViewHolder> {
    private Context context;
    /**
     * Backing list for every row; only setList, append and completed change it, and each calls
     * notifyDataSetChanged afterwards.
     */
    private ArrayList<MyWorkBean.DataBean> lists;

    public MyWorkAdapter(Context context) {
        this.context = context;
        lists = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself;
        // parent is still passed so the row's layout params are taken from it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_my_work, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MyWorkBean.DataBean dataBean = lists.get(position);

        holder.tvTitle.setText(dataBean.getTitle());
        // The price gets a per-day suffix, so a price of 120 is shown as 120/天.
        holder.tvPrice.setText(dataBean.getPrice()+"/天");


        // Each case sets all four button visibilities because holders are recycled. A status
        // outside "1" to "5" matches no case and leaves the label and buttons as a previous row
        // set them. A null status throws in the switch.
        switch (dataBean.getWorkStatus()) {
            case "1":
                holder.tvJindu.setText("已投递");
                holder.tvJindu.setTextColor(Color.parseColor("#60D433"));
                holder.btnComment.setText("详情");
                holder.btnComment.setVisibility(View.VISIBLE);
                holder.btnWangong.setVisibility(View.GONE);
                holder.btnChaKan.setVisibility(View.GONE);
                holder.btnLianXi.setVisibility(View.GONE);
                break;
            case "2":
                holder.tvJindu.setText("进行中");
                holder.tvJindu.setTextColor(Color.parseColor("#FE9602"));
                holder.btnComment.setText("详情");
                holder.btnWangong.setVisibility(View.VISIBLE);
                holder.btnComment.setVisibility(View.VISIBLE);
                holder.btnChaKan.setVisibility(View.GONE);
                holder.btnLianXi.setVisibility(View.VISIBLE);
                break;
            case "3":
                holder.tvJindu.setText("等待发布者支付");
                holder.tvJindu.setTextColor(Color.parseColor("#666666"));
                holder.btnComment.setText("详情");
                holder.btnWangong.setVisibility(View.GONE);
                holder.btnComment.setVisibility(View.VISIBLE);
                holder.btnChaKan.setVisibility(View.GONE);
                holder.btnLianXi.setVisibility(View.VISIBLE);
                break;
            case "4":
                holder.tvJindu.setText("已完成");
                holder.tvJindu.setTextColor(Color.parseColor("#666666"));
                holder.btnComment.setText("评论");
                holder.btnWangong.setVisibility(View.GONE);
                holder.btnComment.setVisibility(View.VISIBLE);
                holder.btnChaKan.setVisibility(View.GONE);
                holder.btnLianXi.setVisibility(View.GONE);
                break;
            // Status "5" shows only the view button and, unlike "4", leaves btnComment's text
            // untouched because that button is hidden.
            case "5":
                holder.tvJindu.setText("已完成");
                holder.tvJindu.setTextColor(Color.parseColor("#666666"));
                holder.btnWangong.setVisibility(View.GONE);
                holder.btnComment.setVisibility(View.GONE);
                holder.btnChaKan.setVisibility(View.VISIBLE);
                holder.btnLianXi.setVisibility(View.GONE);
                break;
        }

        // The branch is picked from the label text, not from the status. Statuses "4" and "5" both
        // set "已完成", so they open the comment screen, and every other label opens the detail
        // screen. Since "5" hides this button, only "4" reaches the comment branch through a
        // visible button.
        holder.btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.tvJindu.getText().toString().equals("已完成")){
                    Intent intent = new Intent(context, WorkPingLunActivity.class);
                    intent.putExtra("work_type","2");
                    intent.putExtra("name",dataBean.getUsername());
                    intent.putExtra("icon",dataBean.getAvatar());
                    intent.putExtra("auser_id",dataBean.getUserId());
                    intent.putExtra("fid",dataBean.getId());
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, WorkDetailActivity.class);
                    intent.putExtra("fid", dataBean.getId());
                    intent.putExtra("id", dataBean.getUserId());
                    intent.putExtra("tag", "1");
                    intent.putExtra("work_visibility", true);
                    context.startActivity(intent);
                }

            }
        });
        // Shown only for status "2". The dialog is shown first and then resized to wrap its
        // content. The server call is made only when the dialog's ExitListener fires.
        holder.btnWangong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final WanchengDialog dialog = new WanchengDialog(context);
                dialog.show();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
                dialog.setListener(new ExitListener(){

                    @Override
                    public void onClick() {
                        // position is the adapter position captured at bind time, and completed
                        // uses it to find which entry to update.
                        completed(dataBean.getId(), position);
                    }
                });

            }
        });

        holder.btnChaKan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyMessageActivity.class);
                intent.putExtra("fid", dataBean.getId());
                intent.putExtra("work_type", "2");
                context.startActivity(intent);
            }
        });
        // Visible for statuses "2" and "3"; the dialog receives the whole entry rather than single
        // fields.
        holder.btnLianXi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final JieLianXiDialog dialog = new JieLianXiDialog(context);
                dialog.show();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);

                dialog.setData(dataBean);
            }
        });

    }


    @Override
    public int getItemCount() {
        return lists.size();
    }


    /**
     * Fields stay non-private so the binding class in the same package can assign them directly.
     * tvInfo and rlBody are bound but never written by this adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_price)
        TextView tvPrice;
        @BindView(R.id.tv_info)
        TextView tvInfo;
        @BindView(R.id.tv_jindu)
        TextView tvJindu;
        @BindView(R.id.btn_comment)
        Button btnComment;
        @BindView(R.id.rl_body)
        RelativeLayout rlBody;
        @BindView(R.id.btn_wangong)
        Button btnWangong;
        @BindView(R.id.btn_chakan)
        Button btnChaKan;
        @BindView(R.id.btn_lianxi)
        Button btnLianXi;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields through the MyWorkAdapter$ViewHolder_ViewBinding class. A
            // missing id in item_my_work makes this throw while the holder is created.
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Replaces the contents. Clearing first and then delegating to append means only one
     * notifyDataSetChanged is issued.
     */
    public void setList(List<MyWorkBean.DataBean> incomebean) {
        lists.clear();
        append(incomebean);
    }


    /**
     * Adds to the end, so calling it for later pages keeps the earlier rows; a null list throws
     * from addAll.
     */
    public void append(List<MyWorkBean.DataBean> incomebean) {
        lists.addAll(incomebean);
        notifyDataSetChanged();
    }



    /**
     * Marks an entry done on the server. The request carries the stored user_token, or an empty
     * string if none is saved, plus the entry id. It is tagged with this adapter so OkGo can
     * cancel it by tag.
     */
    public void completed(String fid,final int position){
        OkGo.<String>post(UrlConst.Completed)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(context, "user_token", ""))
                .params("fid",fid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // On code 200 the local entry moves to status "3", so the redraw shows
                            // the waiting-for-payment label and hides the finish button without
                            // refetching. Any other code only shows the server's msg.
                            if(jsonObject.getInt("code")==200){
                                ToastUtil.showShort(context,jsonObject.getString("msg"));
                                lists.get(position).setWorkStatus("3");
                                notifyDataSetChanged();
                            }else {
                                ToastUtil.showShort(context,jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // malformed responses are ignored
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Transport failures are only logged; the row keeps its status and nothing
                        // is shown to the user.
                        Log.e("modifybeizhu", "onfail: " + response.getException());
                    }
                });

    }



}
