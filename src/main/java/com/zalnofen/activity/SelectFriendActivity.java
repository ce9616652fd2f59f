/*
 * Shows the user's friends in an alphabet-indexed list, lets them pick several, and creates a
 * group chat from the pick. getfriend fills mDatas, which the adapter, the floating header
 * decoration and the index bar all receive. The adapter's listener reports the selected ids, and
 * the done button joins them into joinedIds and posts them through addqun. A successful post opens
 * ChatQunActivity and closes this screen.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.maning.mndialoglibrary.MProgressDialog;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.zalnofen.R;
import com.zalnofen.adapter.SelectFriendAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CityBean;
import com.zalnofen.entity.MyFriendBean;
import com.zalnofen.listener.SelectFriendListener;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectFriendActivity extends BaseActivity {

    @BindView(R.id.title_more)
    TextView titleMore;
    private RecyclerView mRv;
    private SelectFriendAdapter mAdapter;
    /**
     * Passed to the adapter and the decoration at construction, and again after loading through
     * setDatas and setmDatas.
     */
    private List<CityBean> mDatas = new ArrayList<>();
    private LinearLayoutManager mManager;
    private static final String TAG = "zxt";
    private static final String INDEX_STRING_TOP = "↑";
    private IndexBar mIndexBar;
    private SuspensionDecoration mDecoration;
    private TextView mTvSideBarHint;
    @BindView(R.id.top_view)
    View topView;
    private MProgressDialog mMProgressDialog;
    /**
     * Comma-joined selected ids, posted as user_id_str; rebuilt on each tap of the done button.
     */
    String joinedIds;
    /**
     * Latest non-empty selection reported by the adapter listener; its size also sets the member
     * count sent to the chat screen.
     */
    ArrayList<String> lists = new ArrayList<>();
    private Handler mHandler = new Handler();

    private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                })
                .build();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_select_friend;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        configDialogDefault();
        // The done button starts unclickable; the listener turns it on once a friend is picked.
        titleMore.setClickable(false);
        mRv = findViewById(R.id.rv);
        // The same LinearLayoutManager is also handed to the index bar below.
        mRv.setLayoutManager(mManager = new LinearLayoutManager(this));
        mAdapter = new SelectFriendAdapter(this, mDatas);
        mRv.setAdapter(mAdapter);
        mDecoration = new SuspensionDecoration(this, mDatas);
        mRv.addItemDecoration(mDecoration);
        mRv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        //indexBar

        mTvSideBarHint = findViewById(R.id.tvSideBarHint);//HintTextView
        mIndexBar = findViewById(R.id.indexBar);//IndexBar

        mIndexBar.setmPressedShowTextView(mTvSideBarHint)//设置HintTextView
                .setNeedRealIndex(true)//设置需要真实的索引
                .setNeedRealIndex(false)
                .setmLayoutManager(mManager);//设置RecyclerView的LayoutManager


        getfriend();
        mAdapter.setListener(new SelectFriendListener() {
            @Override
            public void onClick(ArrayList<String> list) {
                // An empty selection disables and grays the done button without clearing lists. A
                // non-empty one shows the count, so three picks read "完成(3)", enables the button
                // and stores the list.
                if (list.size() == 0) {
                    titleMore.setText("完成");
                    titleMore.setClickable(false);
                    titleMore.setTextColor(getResources().getColor(R.color.deep_gray));
                } else {
                    titleMore.setText("完成(" + list.size() + ")");
                    titleMore.setClickable(true);
                    titleMore.setTextColor(getResources().getColor(R.color.theme_color));
                    for (int i = 0; i < list.size(); i++) {
                        LogUtil.e("=list" + i + list.get(i));
                    }
                    lists = list;
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick({R.id.title_back, R.id.title_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_more:
                // Rebuilds joinedIds from scratch as a comma-joined id string. For example,
                // ["12","34","7"] becomes "12,34,7".
                for (int i = 0; i < lists.size(); i++) {
                    if (i == 0) {
                        joinedIds = lists.get(i);
                    } else {
                        joinedIds = joinedIds + "," + lists.get(i);
                    }
                }
                LogUtil.e("s=" + joinedIds);

                addqun();
                break;
        }
    }

    public void getfriend() {
        // Posts the stored user_token, or an empty string if there is none. On a 200 code each
        // friend becomes a CityBean carrying the username as the indexed name, the avatar and the
        // user id.
        PostRequest<String> request = OkGo.<String>post(UrlConst.FriendList)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("getfriend", "onSuccess: " + response.body());
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getInt("code") == 200) {
                        MyFriendBean bean = new Gson().fromJson(response.body(), MyFriendBean.class);
                        for (int i = 0; i < bean.getData().size(); i++) {
                            CityBean city = new CityBean();
                            city.setCity(bean.getData().get(i).getUsername());
                            city.setAvatar(bean.getData().get(i).getAvatar());
                            city.setUserId(bean.getData().get(i).getAuserId());
                            // Entries are appended, so mDatas grows with each call. The index bar
                            // and the decoration receive the list as it grows, and the adapter
                            // refreshes once after the loop.
                            mDatas.add(city);
                            mIndexBar.setmSourceDatas(mDatas)
                                    .invalidate();
                            mDecoration.setmDatas(mDatas);
                        }
                        mAdapter.setDatas(mDatas);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Any other code shows the server's msg; JSON errors are swallowed, and a
                        // network error is only logged.
                        Toast.makeText(SelectFriendActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onError(Response<String> response) {
                Log.e("getfriend", "onfail: " + response.getException());
            }
        });
    }

    public void addqun() {
        mMProgressDialog.show("请求中");
        // Posts the token and joinedIds; the dialog closes on any response or error.
        PostRequest<String> request = OkGo.<String>post(UrlConst.InviteGroup)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("user_id_str", joinedIds)
        ;
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                mMProgressDialog.dismiss();
                Log.e("addqun", "onSuccess: " + response.body());
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getInt("code") == 200) {
                        Toast.makeText(SelectFriendActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SelectFriendActivity.this, ChatQunActivity.class);
                        // "aid" is the reply's data string, and "num" counts the selected friends
                        // plus one, so three picks send "4". finish() takes this screen off the
                        // back stack.
                        intent.putExtra("aid", object.getString("data"));
                        intent.putExtra("num", lists.size() + 1 + "");
                        intent.putExtra("is_edit", "0");
                        intent.putExtra("title", "");
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(SelectFriendActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onError(Response<String> response) {
                mMProgressDialog.dismiss();
                Log.e("addqun", "onfail: " + response.getException());
            }
        });
    }
}
