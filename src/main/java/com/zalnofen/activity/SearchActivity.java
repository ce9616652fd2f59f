/*
 * The IME search key sends a FriendSearch post with the trimmed query and the stored token, and a
 * successful reply replaces the results list. The inner adapter keeps no copy of its own and reads
 * results directly. Swapping the field and calling notifyDataSetChanged is therefore how new rows
 * appear. Each row shows a name, with the member count for groups, and an avatar. A tap routes to
 * ChatQunActivity for a group or FriendInfoActivity for a person.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.SearchFriendBean;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the user's friends and groups by name (FriendSearch, type "1"); a friend opens their
 * profile, a group its chat.
 */
public class SearchActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.rv)
    RecyclerView rv;
    /**
     * Empty at start, so getItemCount is 0 before any search; each successful search assigns a new
     * list rather than editing this one.
     */
    private List<SearchFriendBean.DataBean> results = new ArrayList<>();

    @Override
    public int getLayout() {
        return R.layout.activity_search;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Set once; the adapter always reads the current outer results field, so it never needs
        // replacing.
        rv.setAdapter(new ResultAdapter());
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }

    private void search() {
        // Blank or whitespace-only queries stop here with a prompt and send nothing.
        if (TextUtils.isEmpty(etSearch.getText().toString().trim())) {
            ToastUtil.showShort(this, "请输入搜索内容");
            return;
        }
        // Tagged with the activity so its requests can be cancelled by tag; the query is trimmed
        // again here, giving the same value the check above used.
        OkGo.<String>post(UrlConst.FriendSearch)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("search", etSearch.getText().toString().trim())
                .params("type", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // The body is parsed twice, first as raw JSON to read code and msg and
                            // then by Gson into the bean. Any code other than 200 shows msg and
                            // keeps the previous results.
                            JSONObject root = new JSONObject(response.body());
                            if (root.getInt("code") != 200) {
                                ToastUtil.showShort(SearchActivity.this, root.getString("msg"));
                                return;
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or lacks code, is dropped silently and the
                            // earlier list stays on screen.
                            return;
                        }
                        // Replaces the list outright, so an empty reply also clears rows left from
                        // an earlier search.
                        results = new Gson().fromJson(response.body(), SearchFriendBean.class).getData();
                        if (results.isEmpty()) {
                            ToastUtil.showShort(SearchActivity.this, "没有找到相关的好友或群聊");
                        }
                        rv.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network failures are only logged; the user sees no message and the list
                        // is unchanged.
                        LogUtil.e("search--failed--" + response.getException());
                    }
                });
    }

    class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the item_city row layout, which supplies the tvCity and ivAvatar views bound
            // below.
            return new ViewHolder(LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_city, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final SearchFriendBean.DataBean bean = results.get(position);
            // isGroup is compared with the string "1"; any other value, including null, is treated
            // as a person.
            final boolean group = "1".equals(bean.getIsGroup());
            // Example: a group named Team with num 5 reads "Team(5)", while a person shows just
            // the username.
            holder.tvCity.setText(group ? bean.getUsername() + "(" + bean.getNum() + ")" : bean.getUsername());
            // The avatar path is appended to PICTURE_ADDRESS; if loading fails, default_pic is
            // shown instead.
            Glide.with(SearchActivity.this).load(UrlConst.PICTURE_ADDRESS + bean.getAvatar())
                    .apply(new RequestOptions().error(R.mipmap.default_pic)).into(holder.avatar);
            // The listener is set again on every bind, so a recycled row always opens the bean it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (group) {
                        // A group chat gets the id, member count, edit flag and the name as its
                        // title.
                        startActivity(new Intent(SearchActivity.this, ChatQunActivity.class).putExtra("aid", bean.getId())
                                .putExtra("num", bean.getNum()).putExtra("is_edit", bean.getIs_edit()).putExtra("title", bean.getUsername()));
                    } else {
                        startActivity(new Intent(SearchActivity.this, FriendInfoActivity.class).putExtra("aid", bean.getId())
                                .putExtra("aname", bean.getUsername()).putExtra("aavatar", bean.getAvatar()).putExtra("tag", "0"));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvCity;
            ImageView avatar;

            ViewHolder(View itemView) {
                super(itemView);
                tvCity = itemView.findViewById(R.id.tvCity);
                avatar = itemView.findViewById(R.id.ivAvatar);
            }
        }
    }
}
