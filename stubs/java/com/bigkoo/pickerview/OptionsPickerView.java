/*
 * Stand-in for Android-PickerView's OptionsPickerView (the library is not served by any registry):
 * a dialog with up to three wheels (android.widget.NumberPicker), linked for setPicker and
 * independent for setNPicker, and 取消/确定; 确定 hands the chosen positions to the listener.
 * With setLayoutRes the dialog shows that layout instead, its wheels inside the LinearLayout
 * with id optionspicker, and the layout's own buttons call returnData()/dismiss().
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder builder;
    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private boolean linked;
    private View clickView;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        dialog = new Dialog(context);
        LinearLayout row;
        View root;
        if (builder.layoutRes != 0) {
            root = LayoutInflater.from(context).inflate(builder.layoutRes, null);
            row = root.findViewById(context.getResources()
                    .getIdentifier("optionspicker", "id", context.getPackageName()));
        } else {
            root = defaultLayout();
            row = new LinearLayout(context);
            ((LinearLayout) root).addView(row);
        }
        for (int i = 0; i < 3; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, -2, 1));
        }
        wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linked) {
                    fill(1);
                }
            }
        });
        wheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linked) {
                    fill(2);
                }
            }
        });
        dialog.setContentView(root);
        if (builder.customListener != null) {
            builder.customListener.customLayout(root);
        }
    }

    /** The bar with 取消 and 确定 above the wheels. */
    private LinearLayout defaultLayout() {
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(builder.context);
        TextView cancel = button("取消", builder.cancelColor);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final TextView submit = button("确定", builder.submitColor);
        bar.addView(submit, new LinearLayout.LayoutParams(0, -2, 1));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickView = submit;
                returnData();
                dismiss();
            }
        });
        root.addView(bar);
        return root;
    }

    private TextView button(String text, int color) {
        TextView view = new TextView(builder.context);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * builder.context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        linked = true;
        options1 = options1Items;
        options2 = options2Items;
        options3 = options3Items;
        fill(0);
        wheels[0].setValue(builder.option1);
        fill(1);
        wheels[1].setValue(builder.option2);
        fill(2);
    }

    /** Two wheels that do not depend on each other. */
    public void setNPicker(List<T> options1Items, List<T> options2Items) {
        linked = false;
        show(wheels[0], options1Items);
        show(wheels[1], options2Items);
        show(wheels[2], null);
        wheels[0].setValue(builder.option1);
        wheels[1].setValue(builder.option2);
    }

    /** Shows the options of wheel `level` (and the ones after it) for the positions chosen before it. */
    private void fill(int level) {
        for (int i = level; i < 3; i++) {
            List<?> items = i == 0 ? options1
                    : i == 1 ? (options2 == null ? null : options2.get(wheels[0].getValue()))
                    : (options3 == null ? null : options3.get(wheels[0].getValue()).get(wheels[1].getValue()));
            show(wheels[i], items);
        }
    }

    /** Puts items on the wheel at position 0; a wheel without a list is hidden. */
    private void show(NumberPicker wheel, List<?> items) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setValue(0);
        if (items == null || items.isEmpty()) {
            wheel.setMaxValue(0);
            wheel.setVisibility(items == null ? View.GONE : View.INVISIBLE);
            return;
        }
        String[] names = new String[items.size()];
        for (int j = 0; j < names.length; j++) {
            Object item = items.get(j);
            names[j] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setVisibility(View.VISIBLE);
    }

    /** Hands the wheels' current positions to the listener. */
    public void returnData() {
        builder.listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), clickView);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int submitColor = 0xFF057DFF, cancelColor = 0xFF057DFF;
        private int option1, option2;
        private int layoutRes;
        private CustomListener customListener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * This stub ignores the colour, whereas the library draws the lines around the selected
         * row in it.
         */
        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        /**
         * Ignored in this stub; the library colours the selected row's text with it.
         */
        public Builder setTextColorCenter(int color) {
            return this;
        }

        /**
         * Ignored in this stub; the library sets the wheels' text size from it, while the
         * NumberPicker wheels here keep their default size.
         */
        public Builder setContentTextSize(int size) {
            return this;
        }

        /** The positions the first two wheels start at. */
        public Builder setSelectOptions(int option1, int option2) {
            this.option1 = option1;
            this.option2 = option2;
            return this;
        }

        /**
         * Ignored in this stub; the library paints the wheel area in this colour.
         */
        public Builder setBgColor(int color) {
            return this;
        }

        /**
         * Ignored in this stub; the library paints the bar that holds the buttons and title in
         * this colour.
         */
        public Builder setTitleBgColor(int color) {
            return this;
        }

        /**
         * Ignored in this stub; the library colours the title text with it.
         */
        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /**
         * The labels are dropped in this stub, whereas the library shows each one beside its
         * wheel's items.
         */
        public Builder setLabels(String label1, String label2, String label3) {
            return this;
        }

        /** Linking follows the setter used: setPicker links the wheels, setNPicker does not. */
        public Builder setLinkage(boolean linkage) {
            return this;
        }

        /**
         * Ignored in this stub; the library uses it as the dimming colour laid over the screen
         * behind the picker.
         */
        public Builder setBackgroundId(int color) {
            return this;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener listener) {
            this.layoutRes = layoutRes;
            this.customListener = listener;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
