/*
 * Shows the user's goods orders in a RecyclerView, one row per MyGoodsBean.DataBean held in lists,
 * which setList replaces and append extends. onBindViewHolder sets the status text and chooses
 * which action buttons are visible from goodsStatus and, for statuses "3" and "4", from
 * returnStatus. It then wires each button either to an activity launch carrying the row's data or
 * to one of three POST calls. getMoney, confirmOrder and seeWuLiu each send the saved user token
 * and act only when the JSON reply has code 200; otherwise they show the reply's msg, and
 * confirmOrder also updates lists in place.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.content.Intent;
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

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.activity.WuPinConfirmOrderActivity;
import com.zalnofen.activity.WupinCancleActivity;
import com.zalnofen.activity.WupinDetailActivity;
import com.zalnofen.activity.WupinPingLunActivity;
import com.zalnofen.activity.WupinTuikuanActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.dialog.ShouhuoDialog;
import com.zalnofen.dialog.WuLiuDialog;
import com.zalnofen.entity.ChaWuLiuBean;
import com.zalnofen.entity.MyGoodsBean;
import com.zalnofen.listener.ExitListener;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWupinAdapter extends RecyclerView.Adapter<MyWupinAdapter.ViewHolder> {
    /**
     * Backing list, created empty in the constructor and never reassigned, so setList and append
     * both change this same instance.
     */
    private ArrayList<MyGoodsBean.DataBean> lists;
    /**
     * Used for every activity launch, dialog, toast and preference read; the launches add no
     * new-task flag, so this is expected to be an Activity context.
     */
    private Context context;

    public MyWupinAdapter(Context context) {
        this.context = context;
        lists = new ArrayList<>();
    }

    @Override
    public MyWupinAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; the
        // ViewHolder constructor then binds the child views.
        return new MyWupinAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_wupin, parent, false));
    }

    @Override
    public void onBindViewHolder(MyWupinAdapter.ViewHolder holder, final int position) {
        // Every listener below captures dataBean, so a click acts on the object bound here even if
        // it is clicked later.
        final MyGoodsBean.DataBean dataBean = lists.get(position);
        String title = dataBean.getTitle();
        holder.tvTitle.setText(title);
        holder.tvPrice.setText(dataBean.getPrice());
        String goodsStatus = dataBean.getGoodsStatus();
        // A null goodsStatus makes this String switch throw a NullPointerException. Each case sets
        // all eight action views and the status text, so what a recycled holder showed for its
        // previous row does not carry over.
        switch (goodsStatus) {
            // Status "2": pay and cancel are the only visible actions.
            case "2":
                holder.btnZhifu.setVisibility(View.VISIBLE);
                holder.btnCancle.setVisibility(View.VISIBLE);
                holder.btnTuikuan.setVisibility(View.GONE);
                holder.btnTuikuan2.setVisibility(View.GONE);
                holder.btnShouhuo.setVisibility(View.GONE);
                holder.btnPingjia.setVisibility(View.GONE);
                holder.btnWuliu.setVisibility(View.GONE);
                holder.btnShouHuo2.setVisibility(View.GONE);
                holder.btnTuikuan2.setVisibility(View.GONE);
                holder.tvJindu.setText("待支付");
                break;
            // Status "3": only the first refund button is visible, unless the returnStatus switch
            // below hides it.
            case "3":
                holder.btnZhifu.setVisibility(View.GONE);
                holder.btnCancle.setVisibility(View.GONE);
                holder.btnTuikuan.setVisibility(View.VISIBLE);
                holder.btnTuikuan2.setVisibility(View.GONE);
                holder.btnShouhuo.setVisibility(View.GONE);
                holder.btnPingjia.setVisibility(View.GONE);
                holder.btnWuliu.setVisibility(View.GONE);
                holder.btnShouHuo2.setVisibility(View.GONE);
                holder.btnTuikuan2.setVisibility(View.GONE);
                holder.tvJindu.setText("等待卖家发货");
                // A returnStatus of "1", "2" or "3" hides the refund button and adds a note in
                // brackets to the status text; any other value keeps the defaults set above, and a
                // null value throws here. For example, "2" leaves this row with no visible action.
                String returnStatus = dataBean.getReturnStatus();
                switch (returnStatus) {
                    case "1":
                        holder.btnTuikuan.setVisibility(View.GONE);
                        holder.tvJindu.setText("等待卖家发货(申请退款中)");
                        break;
                    case "2":
                        holder.tvJindu.setText("等待卖家发货(已退款)");
                        holder.btnTuikuan.setVisibility(View.GONE);
                        break;
                    case "3":
                        holder.tvJindu.setText("等待卖家发货(拒绝退款)");
                        holder.btnTuikuan.setVisibility(View.GONE);
                        break;
                }
                break;
            // Status "4": the second refund button and the receipt button are the defaults; the
            // receipt button opens a confirm dialog.
            case "4":
                holder.btnZhifu.setVisibility(View.GONE);
                holder.btnCancle.setVisibility(View.GONE);
                holder.btnTuikuan.setVisibility(View.GONE);
                holder.btnTuikuan2.setVisibility(View.VISIBLE);
                holder.btnShouhuo.setVisibility(View.VISIBLE);
                holder.btnPingjia.setVisibility(View.GONE);
                holder.btnWuliu.setVisibility(View.GONE);
                holder.btnShouHuo2.setVisibility(View.GONE);
                holder.btnTuikuan2.setVisibility(View.VISIBLE);
                holder.tvJindu.setText("确认收货");
                // Changes by returnStatus: "1" swaps refund and receipt for the logistics button;
                // "2" leaves no action; "3" shows logistics and the second receipt button, which
                // confirms without a dialog.
                switch (dataBean.getReturnStatus()) {
                    case "1":
                        holder.btnTuikuan2.setVisibility(View.GONE);
                        holder.btnWuliu.setVisibility(View.VISIBLE);
                        holder.btnShouhuo.setVisibility(View.GONE);
                        holder.tvJindu.setText("确认收货(申请退款中)");
                        break;
                    case "2":
                        holder.tvJindu.setText("确认收货(已退款)");
                        holder.btnTuikuan2.setVisibility(View.GONE);
                        holder.btnShouhuo.setVisibility(View.GONE);
                        break;
                    case "3":
                        holder.tvJindu.setText("确认收货(拒绝退款)");
                        holder.btnTuikuan2.setVisibility(View.GONE);
                        holder.btnShouhuo.setVisibility(View.GONE);
                        holder.btnWuliu.setVisibility(View.VISIBLE);
                        holder.btnShouHuo2.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            // Status "5": only the review button is visible, and its label is set here.
            case "5":
                holder.btnZhifu.setVisibility(View.GONE);
                holder.btnCancle.setVisibility(View.GONE);
                holder.btnTuikuan.setVisibility(View.GONE);
                holder.btnTuikuan2.setVisibility(View.GONE);
                holder.btnShouhuo.setVisibility(View.GONE);
                holder.btnPingjia.setVisibility(View.VISIBLE);
                holder.btnWuliu.setVisibility(View.GONE);
                holder.btnShouHuo2.setVisibility(View.GONE);
                holder.btnTuikuan2.setVisibility(View.GONE);
                holder.tvJindu.setText("已完成");
                holder.btnPingjia.setText("评价");
                break;
            // Status "6": every action is hidden, and the status text is the same as for "5".
            case "6":
                holder.btnZhifu.setVisibility(View.GONE);
                holder.btnCancle.setVisibility(View.GONE);
                holder.btnTuikuan.setVisibility(View.GONE);
                holder.btnTuikuan2.setVisibility(View.GONE);
                holder.btnShouhuo.setVisibility(View.GONE);
                holder.btnPingjia.setVisibility(View.GONE);
                holder.btnWuliu.setVisibility(View.GONE);
                holder.btnShouHuo2.setVisibility(View.GONE);
                holder.btnTuikuan2.setVisibility(View.GONE);
                holder.tvJindu.setText("已完成");
                break;
        }

        // Listeners are set on every bind whatever the visibility, which replaces those left from
        // the holder's previous row; a GONE view takes no clicks.
        holder.btnZhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMoney sends no order id; fid is only handed on to the confirm-order screen
                // that opens on success.
                getMoney(position, dataBean.getId());
            }
        });
        holder.btnShouhuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is created for each click; confirmOrder runs only when the dialog's
                // ExitListener fires, using this row's id.
                final ShouhuoDialog shouhuoDialog = new ShouhuoDialog(context);
                shouhuoDialog.show();
                // Resizes the shown dialog's window so it wraps its content in both directions.
                WindowManager.LayoutParams shouhuoLp = shouhuoDialog.getWindow().getAttributes();
                shouhuoLp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                shouhuoLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                shouhuoDialog.getWindow().setAttributes(shouhuoLp);
                shouhuoDialog.setListener(new ExitListener() {
                    @Override
                    public void onClick() {
                        confirmOrder(dataBean.getId(), position);
                    }
                });

            }
        });
        // Opens the refund screen with title, picture, price and the row id as fid; btnTuikuan2
        // below sends the same extras to the same screen.
        holder.btnTuikuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WupinTuikuanActivity.class);
                intent.putExtra("title", dataBean.getTitle());
                intent.putExtra("pic", dataBean.getFiles());
                intent.putExtra("price", dataBean.getPrice());
                intent.putExtra("fid", dataBean.getId());
                context.startActivity(intent);
            }
        });

        // Same launch as btnTuikuan; this button is the one status "4" shows.
        holder.btnTuikuan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WupinTuikuanActivity.class);
                intent.putExtra("title", dataBean.getTitle());
                intent.putExtra("pic", dataBean.getFiles());
                intent.putExtra("price", dataBean.getPrice());
                intent.putExtra("fid", dataBean.getId());
                context.startActivity(intent);
            }
        });

        // Opens the cancel screen with the same four extras the refund screen gets.
        holder.btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WupinCancleActivity.class);
                intent.putExtra("title", dataBean.getTitle());
                intent.putExtra("pic", dataBean.getFiles());
                intent.putExtra("price", dataBean.getPrice());
                intent.putExtra("fid", dataBean.getId());
                context.startActivity(intent);
            }
        });

        // The review screen gets the same four extras plus the row's user id as auser_id.
        holder.btnPingjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WupinPingLunActivity.class);
                intent.putExtra("title", dataBean.getTitle());
                intent.putExtra("pic", dataBean.getFiles());
                intent.putExtra("price", dataBean.getPrice());
                intent.putExtra("fid", dataBean.getId());
                intent.putExtra("auser_id", dataBean.getUserId());
                context.startActivity(intent);
            }
        });

        // Tapping the row body opens the detail screen with the row id and user id; mIndex -1 and
        // visibility false are passed as given.
        holder.rlBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WupinDetailActivity.class);
                intent.putExtra("fid", dataBean.getId());
                intent.putExtra("id", dataBean.getUserId());
                intent.putExtra("mIndex", -1);
                intent.putExtra("visibility",false);
                context.startActivity(intent);
            }
        });

        holder.btnWuliu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches logistics for this row and, on success, shows them in a dialog.
                seeWuLiu(dataBean.getId());
            }
        });

        holder.btnShouHuo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms receipt directly, without the dialog that btnShouhuo opens.
                confirmOrder(dataBean.getId(), position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Clears the list, then append adds the new items and redraws, so one notify covers both
     * steps.
     */
    public void setList(List<MyGoodsBean.DataBean> incomebean) {
        lists.clear();
        append(incomebean);
    }

    public void append(List<MyGoodsBean.DataBean> incomebean) {
        // incomebean must not be null, as ArrayList.addAll throws on null. notifyDataSetChanged
        // rebinds every row, not only the added ones.
        lists.addAll(incomebean);
        notifyDataSetChanged();
    }

    /**
     * Fields are package-private and non-final so the binding class can assign them and later set
     * them to null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_price)
        TextView tvPrice;
        @BindView(R.id.tv_jindu)
        TextView tvJindu;
        @BindView(R.id.btn_cancle)
        Button btnCancle;
        @BindView(R.id.btn_tuikuan)
        Button btnTuikuan;
        @BindView(R.id.btn_shouhuo)
        Button btnShouhuo;
        @BindView(R.id.btn_pingjia)
        Button btnPingjia;
        @BindView(R.id.btn_zhifu)
        Button btnZhifu;
        @BindView(R.id.btn_tuikuan2)
        Button btnTuikuan2;
        @BindView(R.id.rl_body)
        RelativeLayout rlBody;
        @BindView(R.id.v)
        View v;
        @BindView(R.id.btn_wuliu)
        TextView btnWuliu;
        @BindView(R.id.btn_shouhuo2)
        TextView btnShouHuo2;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView; a layout missing any of the ids fails
            // here.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Sends only the token. On code 200 the reply's data string goes to the confirm-order screen
     * as Ybi, together with fid, mIndex -1 and from "2".
     */
    public void getMoney(int postion, String fid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", PreferenceUtil.getPrefString(context, "user_token", ""));

        // Tagging the request with the adapter lets OkGo cancel all of this adapter's requests
        // together by that tag.
        OkGo.<String>post(UrlConst.Money)
                .tag(this)
                .params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("money--onSuccess--" + response.body());
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // getInt throws JSONException if code is missing or not a number, and
                            // a body that is not JSON already fails in the constructor; both end
                            // in the catch, which only prints the trace, so the user sees nothing.
                            if (object.getInt("code") == 200) {
                                String data = object.getString("data");
                                Intent intent = new Intent(context, WuPinConfirmOrderActivity.class);
                                intent.putExtra("fid", fid);
                                intent.putExtra("Ybi", data);
                                intent.putExtra("mIndex", -1);
                                intent.putExtra("from","2");
                                context.startActivity(intent);
                            } else {
                                // A reply with any code other than 200 shows its msg as a toast,
                                // and no screen opens.
                                ToastUtil.showShort(context, object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network or HTTP failure is only logged; no message reaches the user.
                        Log.e("money", "onfail: " + response.getException());
                    }
                });
    }

    //确认订单接口
    public void confirmOrder(final String fid, final int position) {
        // Posts fid and the token. The row is updated only after success.
        HashMap<String, String> map = new HashMap<>();
        // fid names the order to confirm; it is sent with the token as form parameters.
        map.put("fid", fid);
        map.put("token", PreferenceUtil.getPrefString(context, "user_token", ""));
        OkGo.<String>post(UrlConst.Goods_receipt)
                .tag(this)
                .params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("money--onSuccess--" + response.body());
                        try {
                            JSONObject object = new JSONObject(response.body());
                            if (object.getInt("code") == 200) {
                                // The reply's msg is shown on success as well as on failure.
                                ToastUtil.showShort(context, object.getString("msg"));
                                // The row of fid is marked "5" locally, so it rebinds as completed
                                // with the review button, without a reload. It is found by fid, as
                                // a reload meanwhile may have moved it from position.
                                for (MyGoodsBean.DataBean row : lists) {
                                    // row.getId() must not be null, as equals is called on it; a
                                    // duplicate fid marks every matching row.
                                    if (row.getId().equals(fid)) {
                                        row.setGoodsStatus("5");
                                    }
                                }
                                // If no row has fid, for example after the list was reloaded
                                // without it, nothing is marked, but every row is still rebound.
                                notifyDataSetChanged();
                            } else {
                                ToastUtil.showShort(context, object.getString("msg"));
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

    //查看物流接口
    public void seeWuLiu(String fid) {
        HashMap<String, String> map = new HashMap<>();
        // Sends the order id with the token; the reply carries the logistics data the dialog
        // shows.
        map.put("fid", fid);
        map.put("token", PreferenceUtil.getPrefString(context, "user_token", ""));
        OkGo.<String>post(UrlConst.Seelogistics)
                .tag(this)
                .params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("money--onSuccess--" + response.body());
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // The body is parsed twice: once as a JSONObject to check code, then
                            // in full by Gson into ChaWuLiuBean for the dialog.
                            if (object.getInt("code") == 200) {
                                ChaWuLiuBean bean = new Gson().fromJson(response.body(), ChaWuLiuBean.class);
                                // A new dialog is built for each successful reply, so it is shown
                                // right after creation.
                                WuLiuDialog dialog = new WuLiuDialog(context);
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }

                                WindowManager.LayoutParams dialogLp = dialog.getWindow().getAttributes();
                                dialogLp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                dialogLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                dialog.getWindow().setAttributes(dialogLp);

                                // bean.getData() is handed to the dialog after it has been shown
                                // and sized.
                                dialog.setData(bean.getData());


                            } else {
                                // On any code other than 200, only the reply's msg is shown and no
                                // dialog is created.
                                ToastUtil.showShort(context, object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // As with the other calls, a failed request is only logged.
                        Log.e("money", "onfail: " + response.getException());
                    }
                });
    }
}
