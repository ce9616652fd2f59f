/*
 * Lists WuPinBean.DataBean rows in a RecyclerView and runs per-row actions through OkGo POST
 * requests, most of which send the stored user_token and the row's id as fid. onBindViewHolder
 * uses each row's status and returnStatus to choose the progress text and the visible buttons,
 * then wires each button to one of the request methods. Every response is read as JSON, and "code"
 * 200 means success. On success a method either opens a dialog or changes lists and calls
 * notifyDataSetChanged; on any other code it toasts "msg". Dialog listeners chain the requests:
 * XiajiaDialog leads to myLower, getLogistics to confirmation, and seerefund to return_ys.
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.activity.WupinDetailActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.dialog.ChakanDialog;
import com.zalnofen.dialog.ChakanPinglunDialog;
import com.zalnofen.dialog.FahuoDialog;
import com.zalnofen.dialog.ShenheDialog;
import com.zalnofen.dialog.XiajiaDialog;
import com.zalnofen.entity.PingJiaBean;
import com.zalnofen.entity.WuLiuBean;
import com.zalnofen.entity.WuPinBean;
import com.zalnofen.entity.WuPinMessage;
import com.zalnofen.listener.ExitListener;
import com.zalnofen.listener.StringListener;
import com.zalnofen.listener.WuLiuListener;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyfabuWupinAdapter extends RecyclerView.Adapter<MyfabuWupinAdapter.ViewHolder> {
    /**
     * Used to build every dialog, read preferences, show toasts and start WupinDetailActivity. Row
     * inflation uses the parent's context instead.
     */
    private Context context;
    /**
     * Owned by the adapter: setList and append copy entries in, and myLower and return_ys change
     * it in place, finding the row by its item id.
     */
    private ArrayList<WuPinBean.DataBean> lists;
    /**
     * Only getLogistics sets this field, on each success, and confirmation dismisses it on
     * success. It therefore holds the latest shipping dialog, and confirmation depends on
     * getLogistics having run first.
     */
    private FahuoDialog fahuoDialog;

    /**
     * The list starts empty, so getItemCount returns 0 until setList or append is called.
     */
    public MyfabuWupinAdapter(Context context) {
        this.context = context;
        lists = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the item layout's params apply while
        // RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_fabu_wupin, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position must be inside lists; it is also captured by the click listeners below, but
        // the later updates find their row by item id, as the rows may have shifted by then.
        final WuPinBean.DataBean dataBean = lists.get(position);
        holder.tvTitle.setText(dataBean.getTitle());
        holder.tvPrice.setText(dataBean.getPrice());
        final String status = dataBean.getStatus();//1上架2待付款3待发货4待确认收货5交易成功6已评价
        final String returnStatus = dataBean.getReturnStatus();//0正常1待审核2退款审核通过3退款审核不通过
        // A null status throws NullPointerException at this string switch. Each named case sets
        // all seven action buttons because a recycled holder keeps the previous row's visibility.
        // An unmatched status changes neither the buttons nor tvJindu.
        switch (status) {
            case "1":
                //上架
                holder.tvJindu.setText("展示中");
                holder.btnChakan.setVisibility(View.GONE);
                holder.btnCkpinglun.setVisibility(View.GONE);
                holder.btnFahuol.setVisibility(View.GONE);
                holder.btnAll.setVisibility(View.GONE);
                holder.btnShenhe.setVisibility(View.GONE);
                holder.btnShenhe.setVisibility(View.GONE);
                holder.btnXiajia.setVisibility(View.VISIBLE);
                holder.btn_houbu.setVisibility(View.GONE);
                break;
            case "2":
                //代付款
                holder.tvJindu.setText("等待买家付款");
                holder.btnChakan.setVisibility(View.VISIBLE);
                holder.btnCkpinglun.setVisibility(View.GONE);
                holder.btnFahuol.setVisibility(View.GONE);
                holder.btnAll.setVisibility(View.GONE);
                holder.btnShenhe.setVisibility(View.GONE);
                holder.btnXiajia.setVisibility(View.GONE);
                holder.btn_houbu.setVisibility(View.GONE);
                break;
            case "3":
                //待发货
                holder.btnChakan.setVisibility(View.GONE);
                holder.btnCkpinglun.setVisibility(View.GONE);
                holder.btnFahuol.setVisibility(View.VISIBLE);
                holder.btnAll.setVisibility(View.GONE);
                holder.btnShenhe.setVisibility(View.GONE);
                holder.btnXiajia.setVisibility(View.GONE);
                holder.btn_houbu.setVisibility(View.GONE);
                // For example, returnStatus "1" shows btnAll, btn_houbu and btnChakan and hides
                // btnFahuol. The seller is then offered the refund review (btnAll) and the
                // shipping dialog (btn_houbu) instead of btnFahuol.
                switch (returnStatus) {
                    case "0":
                        holder.btnChakan.setVisibility(View.VISIBLE);
                        holder.tvJindu.setText("待发货");
                        break;
                    case "1":
                        holder.btnAll.setVisibility(View.VISIBLE);
                        holder.btn_houbu.setVisibility(View.VISIBLE);
                        holder.btnFahuol.setVisibility(View.GONE);
                        holder.btnChakan.setVisibility(View.VISIBLE);
                        holder.tvJindu.setText("待发货(买家申请退款)");

                        break;
                    case "2":
                        holder.btnChakan.setVisibility(View.VISIBLE);
                        holder.btnFahuol.setVisibility(View.GONE);
                        holder.tvJindu.setText("待发货(已退款)");
                        break;
                    case "3":
                        holder.btnChakan.setVisibility(View.VISIBLE);

                        holder.tvJindu.setText("待发货(已拒绝)");
                        break;
                    default:
                        break;
                }
                break;
            case "4":
                //代确认收货
                holder.btnChakan.setVisibility(View.VISIBLE);
                holder.btnCkpinglun.setVisibility(View.GONE);
                holder.btnFahuol.setVisibility(View.GONE);
                holder.btnAll.setVisibility(View.GONE);
                holder.btnShenhe.setVisibility(View.GONE);
                holder.btnXiajia.setVisibility(View.GONE);
                holder.btn_houbu.setVisibility(View.GONE);
                // Under status "4", only returnStatus "1" adds a button (btnAll, for the refund
                // review). The other values change only the text.
                switch (returnStatus) {
                    case "0":
                        holder.tvJindu.setText("等待买家确认收货");
                        break;
                    case "1":
                        holder.btnAll.setVisibility(View.VISIBLE);
                        holder.tvJindu.setText("等待买家确认收货(买家申请退款)");
                        break;
                    case "2":
                        holder.tvJindu.setText("等待买家确认收货(已退款)");
                        break;
                    case "3":
                        holder.tvJindu.setText("等待买家确认收货(已拒绝)");
                        break;
                    default:
                        break;
                }
                break;
            case "5":
                //交易成功
                holder.tvJindu.setText("已完成");
                holder.btnChakan.setVisibility(View.VISIBLE);
                holder.btnCkpinglun.setVisibility(View.GONE);
                holder.btnFahuol.setVisibility(View.GONE);
                holder.btnAll.setVisibility(View.GONE);
                holder.btnShenhe.setVisibility(View.GONE);
                holder.btnXiajia.setVisibility(View.GONE);
                holder.btn_houbu.setVisibility(View.GONE);
                break;
            // This case differs from "5" only in showing btnCkpinglun, which loads the comments
            // through getComment.
            case "6":
                //已评价
                holder.tvJindu.setText("已完成");
                holder.btnChakan.setVisibility(View.VISIBLE);
                holder.btnCkpinglun.setVisibility(View.VISIBLE);
                holder.btnFahuol.setVisibility(View.GONE);
                holder.btnAll.setVisibility(View.GONE);
                holder.btnShenhe.setVisibility(View.GONE);
                holder.btnXiajia.setVisibility(View.GONE);
                holder.btn_houbu.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Listeners are reassigned on every bind, so a recycled holder's buttons act on the
        // current dataBean. Each listener captures dataBean, status and position as they are at
        // this bind.
        holder.btnXiajia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delist request is not sent on this tap. myLower runs only when XiajiaDialog
                // calls its ExitListener.
                final XiajiaDialog xiajiaDialog = new XiajiaDialog(context,"wupin");
                xiajiaDialog.show();
                WindowManager.LayoutParams xiajiaLp = xiajiaDialog.getWindow().getAttributes();
                xiajiaLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                xiajiaLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                xiajiaDialog.getWindow().setAttributes(xiajiaLp);
                xiajiaDialog.setListener(new ExitListener() {
                    @Override
                    public void onClick() {
                        myLower(dataBean.getId(), position);
                    }
                });
            }
        });
        holder.btnChakan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status captured at bind time is passed on to ChakanDialog together with the
                // fetched details.
                seePiaXia(dataBean.getId(), status);
            }
        });
        holder.btnFahuol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btnFahuol and btn_houbu both start the same shipping flow: getLogistics, then
                // the FahuoDialog, then confirmation.
                getLogistics(dataBean.getId());
            }
        });
        holder.btnShenhe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btnShenhe and btnAll both open the refund review through seerefund.
                seerefund(dataBean.getId(), position);
            }
        });
        holder.btnCkpinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getComment(dataBean.getId());
            }

        });
        holder.btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seerefund(dataBean.getId(), position);
            }

        });
        holder.btn_houbu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLogistics(dataBean.getId());
            }
        });
        holder.rlBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WupinDetailActivity.class);
                // "fid" is the item id; "id" its owner, the logged-in user.
                intent.putExtra("fid", dataBean.getId());
                intent.putExtra("id", PreferenceUtil.getPrefString(context, "userid", ""));
                // mIndex -1 and the two visibility flags are read by WupinDetailActivity.
                intent.putExtra("mIndex", -1);
                intent.putExtra("work_visibility", true);
                intent.putExtra("visibility", false);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the size of lists, so it follows setList, append and the removals in
        // myLower.
        return lists.size();
    }

    /**
     * Clearing first and then appending means a single notifyDataSetChanged covers the whole
     * replacement. A null list throws in addAll after the old rows are already cleared.
     */
    public void setList(List<WuPinBean.DataBean> incomebean) {
        lists.clear();
        append(incomebean);
    }

    /**
     * Only the references are copied into lists, so later changes through return_ys affect the
     * caller's bean objects too. The whole data set is refreshed, not just the appended range.
     */
    public void append(List<WuPinBean.DataBean> incomebean) {
        lists.addAll(incomebean);
        notifyDataSetChanged();
    }


    public void myLower(String fid, final int position) {
        // tag(this) groups the request under this adapter, so OkGo can cancel all of the adapter's
        // pending requests by that tag.
        PostRequest<String> request = OkGo.<String>post(UrlConst.Mylower).tag(this);
        request.params("token", PreferenceUtil.getPrefString(context, "user_token", ""), new boolean[0]);
        request.params("fid", fid, new boolean[0]);
        // A body that is not JSON, or that lacks code or msg, ends in the empty catch with no
        // toast and no change to lists.
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jo = new JSONObject(response.body());
                    if (jo.getInt("code") == 200) {
                        ToastUtil.showShort(context, jo.getString("msg"));
                        // Removes the row of fid, not the index captured at bind time: a delist
                        // answered or a reload meanwhile has shifted the rows. notifyDataSetChanged
                        // then rebinds every row, so later clicks capture the shifted indexes.
                        for (int i = 0; i < lists.size(); i++) {
                            if (lists.get(i).getId().equals(fid)) {
                                lists.remove(i);
                                break;
                            }
                        }
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.showShort(context, jo.getString("msg"));
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                Log.e("modifybeizhu", "onfail: " + response.getException());
            }
        });
    }

    /**
     * Sends only token and fid. The status argument is kept for the dialog rather than sent to the
     * server.
     */
    public void seePiaXia(String fid, final String status) {
        PostRequest<String> request = OkGo.<String>post(UrlConst.Seepaixia).tag(this);
        request.params("token", PreferenceUtil.getPrefString(context, "user_token", ""), new boolean[0]);
        request.params("fid", fid, new boolean[0]);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jo = new JSONObject(response.body());
                    if (jo.getInt("code") == 200) {
                        // The body is parsed twice: once as a JSONObject to check code, then by
                        // Gson into a WuPinMessage for the dialog.
                        WuPinMessage wuPinMessage = new Gson().fromJson(response.body(), WuPinMessage.class);
                        ChakanDialog chakanDialog = new ChakanDialog(context);
                        if (!chakanDialog.isShowing()) {
                            chakanDialog.show();
                        }
                        WindowManager.LayoutParams chakanLp = chakanDialog.getWindow().getAttributes();
                        chakanLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        chakanLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        chakanDialog.getWindow().setAttributes(chakanLp);
                        // The data is set after the dialog is shown and sized, and ChakanDialog
                        // receives the row's status as well.
                        chakanDialog.setData(wuPinMessage, status);
                    } else {
                        ToastUtil.showShort(context, jo.getString("msg"));
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                Log.e("modifybeizhu", "onfail: " + response.getException());
            }
        });
    }

    /*发货确认*/
    public void confirmation(String fid, String trackingNumber, String company) {
        // Sends the tracking number as odd_numbers and the company as logistics. On success it
        // only dismisses the dialog, so lists is unchanged and the row keeps its status until the
        // list is reloaded.
        PostRequest<String> stringPostRequest = OkGo.<String>post(UrlConst.Confirmation).tag(this);
        stringPostRequest.params("token", PreferenceUtil.getPrefString(context, "user_token", ""), new boolean[0]);
        stringPostRequest.params("fid", fid, new boolean[0]);
        stringPostRequest.params("odd_numbers", trackingNumber, new boolean[0]);
        stringPostRequest.params("logistics", company, new boolean[0]);
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jo = new JSONObject(response.body());
                    if (jo.getInt("code") == 200) {
                        ToastUtil.showShort(context, jo.getString("msg"));
                        fahuoDialog.dismiss();
                    } else {
                        ToastUtil.showShort(context, jo.getString("msg"));
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                Log.e("modifybeizhu", "onfail: " + response.getException());
            }
        });
    }

    /* 物流公司 */
    public void getLogistics(final String fid) {
        // The request carries no params, not even the token. fid is used only later, when the
        // dialog's WuLiuListener passes it to confirmation.
        PostRequest<String> stringPostRequest = OkGo.<String>post(UrlConst.Logistics).tag(this);
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jo = new JSONObject(response.body());
                    if (jo.getInt("code") == 200) {
                        // A new FahuoDialog is made on each success and replaces the field, which
                        // confirmation later dismisses.
                        fahuoDialog = new FahuoDialog(context);
                        final WuLiuBean wuliubean = new Gson().fromJson(response.body(), WuLiuBean.class);
                        if (!fahuoDialog.isShowing()) {
                            fahuoDialog.show();
                        }
                        fahuoDialog.setData(wuliubean.getData());
                        WindowManager.LayoutParams fahuoLp = fahuoDialog.getWindow().getAttributes();
                        fahuoLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        fahuoLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        fahuoDialog.getWindow().setAttributes(fahuoLp);
                        fahuoDialog.setListener(new WuLiuListener() {
                            @Override
                            public void onClick(String trackingNumber, String company) {
                                // trackingNumber and company come from the dialog's input and
                                // are passed straight to confirmation.
                                confirmation(fid, trackingNumber, company);
                            }
                        });
                    } else {
                        ToastUtil.showShort(context, jo.getString("msg"));
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                Log.e("modifybeizhu", "onfail: " + response.getException());
            }
        });
    }

    /* 退款审核 */
    public void return_ys(final String fid, final String type, final int position) {
        // Sends the review decision as type. On success the matching row's returnStatus changes
        // locally, with no reload. For example, type "1" sets returnStatus to "2", and a status
        // "3" row then rebinds with the text "待发货(已退款)" and btnFahuol hidden.
        PostRequest<String> stringPostRequest = OkGo.<String>post(UrlConst.Return_ys).tag(this);
        stringPostRequest.params("token", PreferenceUtil.getPrefString(context, "user_token", ""), new boolean[0]);
        stringPostRequest.params("fid", fid, new boolean[0]);
        stringPostRequest.params("type", type, new boolean[0]);
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jo = new JSONObject(response.body());
                    if (jo.getInt("code") == 200) {
                        ToastUtil.showShort(context, jo.getString("msg"));
                        // Unlike the removal in myLower, this loop has no break, so every row with
                        // this id is updated.
                        for (WuPinBean.DataBean row : lists) {
                            // The row of fid, wherever the list has moved it since seerefund was
                            // triggered.
                            if (!row.getId().equals(fid)) {
                                continue;
                            }
                            if (type.equals("1")) {//通过
                                row.setReturnStatus("2");
                            } else {//不通过
                                row.setReturnStatus("3");
                            }
                        }
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.showShort(context, jo.getString("msg"));
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                Log.e("modifybeizhu", "onfail: " + response.getException());
            }
        });
    }

    /*查看退款审核*/
    public void seerefund(final String fid, final int position) {
        // Fetches the refund request for fid and shows its "data" string in a ShenheDialog.
        // Whatever string the dialog passes back becomes the type sent by return_ys.
        PostRequest<String> stringPostRequest = OkGo.<String>post(UrlConst.Seerefund).tag(this);
        stringPostRequest.params("token", PreferenceUtil.getPrefString(context, "user_token", ""), new boolean[0]);
        stringPostRequest.params("fid", fid, new boolean[0]);
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jo = new JSONObject(response.body());
                    if (jo.getInt("code") == 200) {
                        ShenheDialog shenheDialog = new ShenheDialog(context);
                        if (!shenheDialog.isShowing()) {
                            shenheDialog.show();
                        }
                        shenheDialog.setData(jo.getString("data"));
                        WindowManager.LayoutParams shenheLp = shenheDialog.getWindow().getAttributes();
                        shenheLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        shenheLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        shenheDialog.getWindow().setAttributes(shenheLp);
                        shenheDialog.setListener(new StringListener() {
                            @Override
                            public void onClick(String content) {
                                return_ys(fid, content, position);
                            }
                        });
                    } else {
                        ToastUtil.showShort(context, jo.getString("msg"));
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                Log.e("modifybeizhu", "onfail: " + response.getException());
            }
        });
    }

    public void getComment(String fid) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Reads the token through BaseApplication.getContext() rather than the adapter's context.
        // type is fixed at "3", and the params go through a map instead of separate params calls.
        map.put("token", PreferenceUtil.getPrefString(BaseApplication.getContext(), "user_token", ""));
        map.put("fid", fid);
        map.put("type", "3");
        OkGo.<String>post(UrlConst.See_comment).tag(this)
                .params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("money--onSuccess--" + response.body());
                        try {
                            JSONObject jo = new JSONObject(response.body());
                            int code = jo.getInt("code");
                            if (code == 200) {
                                PingJiaBean pingJiaBean = new Gson().fromJson(response.body(), PingJiaBean.class);
                                // An empty data list shows a toast instead of an empty dialog.
                                if (pingJiaBean.getData().size() == 0) {
                                    ToastUtil.showShort(context,"暂无评价");
                                }else {
                                    ChakanPinglunDialog chakanPinglunDialog = new ChakanPinglunDialog(context);
                                    if (!chakanPinglunDialog.isShowing()) {
                                        chakanPinglunDialog.show();
                                        // setData runs only inside the isShowing check, together
                                        // with show.
                                        chakanPinglunDialog.setData(pingJiaBean.getData());
                                    }
                                    WindowManager.LayoutParams chakanPinglunLp = chakanPinglunDialog.getWindow().getAttributes();
                                    chakanPinglunLp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                    chakanPinglunLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    chakanPinglunDialog.getWindow().setAttributes(chakanPinglunLp);
                                }
                            } else {
                                ToastUtil.showShort(context, jo.getString("msg"));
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

    /**
     * This is an inner class, so each holder keeps a reference to the adapter. The fields are
     * package-private so that MyfabuWupinAdapter$ViewHolder_ViewBinding can assign them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_price)
        TextView tvPrice;
        @BindView(R.id.tv_jindu)
        TextView tvJindu;
        @BindView(R.id.btn_xiajia)
        Button btnXiajia;
        @BindView(R.id.btn_chakan)
        Button btnChakan;
        @BindView(R.id.btn_all)
        Button btnAll;
        @BindView(R.id.btn_ckpinglun)
        Button btnCkpinglun;
        @BindView(R.id.btn_shenhe)
        Button btnShenhe;
        @BindView(R.id.fr)
        FrameLayout fr;
        @BindView(R.id.btn_fahuo)
        Button btnFahuol;
        @BindView(R.id.fl)
        FrameLayout fl;
        @BindView(R.id.v)
        View v;
        @BindView(R.id.rl_body)
        RelativeLayout rlBody;
        @BindView(R.id.btn_houbu)
        TextView btn_houbu;

        public ViewHolder(View itemView) {
            super(itemView);
            // The fields stay null until this call. It throws if item_my_fabu_wupin lacks any
            // bound id or has a view of the wrong type.
            ButterKnife.bind(this, itemView);
        }
    }
}
