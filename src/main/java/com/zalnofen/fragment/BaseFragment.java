/*
 * Gives fragments a shared lifecycle: onCreateView inflates the subclass layout and binds its
 * views with ButterKnife, onActivityCreated then sets up ImmersionBar and calls initData, and
 * onDestroyView unbinds. Subclasses supply only setLayoutId and may override the two hooks.
 */
package com.zalnofen.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.barlibrary.ImmersionBar;

/**
 * Base of the main tabs: inflates setLayoutId(), binds the views, then prepares the status bar and
 * runs initData each time the view is made.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected ImmersionBar mImmersionBar;
    private Unbinder unbinder;

    protected abstract int setLayoutId();

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        // Cached when the fragment attaches, so subclasses have an Activity without calling
        // getActivity themselves.
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(setLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after binding, so both hooks may use bound views; the bar is prepared before
        // initData runs.
        initImmersionBar();
        initData();
    }

    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
    }

    protected void initData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) unbinder.unbind();
    }
}
