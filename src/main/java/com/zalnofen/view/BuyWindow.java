/*
 * Shows a bottom purchase sheet. The user picks a size and a colour from two radio groups and sets
 * a quantity with minus and plus controls. The constructor inflates the layout, binds views
 * through ButterKnife, dims the host activity to half opacity and shows the popup at once. The
 * dismiss listener restores full opacity, so every way of closing, including the cancel control,
 * undoes the dimming. The chosen size and colour are kept in fields and echoed in a toast. The
 * quantity lives only in the text of tvNumber, which the click handler parses and rewrites.
 */
package com.zalnofen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;

public class BuyWindow  {
    private Context mContext;
    private PopupWindow popupWindow;
    private View view;
    @BindView(R.id.rg_size)
    RadioGroup rgSize;
    @BindView(R.id.rg_color)
    RadioGroup rgColor;
    String size;
    String color;
    String number;
    @BindView(R.id.tv_number)
    TextView tvNumber;

    /**
     * The context must be an Activity, because the constructor casts it to reach its window; the
     * anchor view is only where showAtLocation attaches the popup. ButterKnife.bind has to run
     * before initListener, since rgSize and rgColor stay null until bound.
     */
    public BuyWindow(View view, Context context) {
        mContext = context;
        this.view = view;
        popupWindow = new PopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.buy_window, null);
        ButterKnife.bind(this, contentView);
        popupWindow.setContentView(contentView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window attributes are changed in place and written back with setAttributes; an alpha
        // of 0.5 dims the whole activity behind the sheet until dismissal sets it back to 1.
        final Activity activity = (Activity) context;
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                layoutParams.alpha = 1f;
                activity.getWindow().setAttributes(layoutParams);
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        initListener();
    }

    /**
     * Registers change listeners on both radio groups. Each listener maps the checked button id to
     * a fixed label. An id outside the four cases leaves the field unchanged, so the toast then
     * shows the previous label, or null if none was set yet.
     */
    public void initListener() {
        rgSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton rb = radioGroup.findViewById(i);
                // Only a button that reports itself checked updates the field and shows the toast.
                if (rb.isChecked()) {
                    switch (i) {
                        case R.id.rb1:
                            size = "S";
                            break;
                        case R.id.rb2:
                            size = "M";
                            break;
                        case R.id.rb3:
                            size = "L";
                            break;
                        case R.id.rb4:
                            size = "XL";
                            break;
                    }
                    Toast.makeText(mContext, size, Toast.LENGTH_LONG).show();
                }
            }
        });
        rgColor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton rb = radioGroup.findViewById(i);
                if (rb.isChecked()) {
                    switch (i) {
                        case R.id.rbc1:
                            color = "浅蓝";
                            break;
                        case R.id.rbc2:
                            color = "黑色";
                            break;
                        case R.id.rbc3:
                            color = "紫色";
                            break;
                        case R.id.rbc4:
                            color = "红色";
                            break;
                    }
                    Toast.makeText(mContext, color, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Handles the cancel, minus and plus controls. The quantity is parsed from the shown text on
     * every tap, so that text must hold a plain integer. Minus stops at zero: 1 becomes 0, and 0
     * stays 0. Plus has no upper bound: 3 becomes 4.
     */
    @OnClick({R.id.iv_cancle, R.id.tv_jian, R.id.tv_jia})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cancle:
                // Dismissing runs the listener set in the constructor, which returns the activity
                // to full opacity.
                popupWindow.dismiss();
                break;
            case R.id.tv_jian:
                number=tvNumber.getText().toString();
                int minusCount=Integer.valueOf(number);
                if(minusCount>0){
                    minusCount--;
                }
                tvNumber.setText(""+minusCount);
                break;
            case R.id.tv_jia:
                number=tvNumber.getText().toString();
                int plusCount=Integer.valueOf(number);
                plusCount++;
                tvNumber.setText(""+plusCount);
                break;
        }
    }
}
