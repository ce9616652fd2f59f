/*
 * Base class for full-screen dialogs. A subclass supplies a layout id and may override initData or
 * initImmersionBar. Android calls the steps in this order: onCreate sets a title-less style,
 * onCreateView inflates the layout, onActivityCreated builds the immersion bar and then runs
 * initData, and onStart sizes the window. mWindow is null until onStart has run.
 */
package com.zalnofen.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.gyf.barlibrary.ImmersionBar;

/**
 * Base of the full-screen dialogs: inflates setLayoutId(), then prepares the status bar and runs
 * initData each time the view is made. The window fills the screen on a transparent background.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Created in initImmersionBar before initData, so a subclass's initData can already use it.
     */
    protected ImmersionBar mImmersionBar;
    protected Window mWindow;

    /**
     * The layout id returned here is inflated into the dialog's content view.
     */
    protected abstract int setLayoutId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme and only removes the title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the view itself.
        return inflater.inflate(setLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bar is set up first so that initData runs with it ready.
        initImmersionBar();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings go in onStart because the dialog and its window exist by then. Running
        // on every start reapplies the full-screen size each time the dialog is shown.
        mWindow = getDialog().getWindow();
        // A transparent background lets the layout draw its own background instead of the default
        // dialog frame.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected void initImmersionBar() {
        // This only builds the bar for this activity and dialog. Subclasses that override it can
        // configure the bar further.
        mImmersionBar = ImmersionBar.with(getActivity(), getDialog());
    }

    protected void initData() {
    }
}
