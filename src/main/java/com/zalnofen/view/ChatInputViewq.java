/*
 * Builds the chat input bar from the chat_input_view layout and routes its taps to one
 * InputViewLisenter set by the screen. The voice button swaps the text field for the talk button
 * and back; the more button shows or hides the attach row, which initView fills with one item per
 * name, and interceptBackPress lets a back press close that row. Actions that need the listener
 * check it first, so until setInputViewLisenter is called they only toggle views.
 */
package com.zalnofen.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnofen.R;

/**
 * The input bar of a chat: text with a send button, a hold-to-talk button in voice mode, and a
 * "+" that opens the attach items (album, shoot, red packet, location) given to initView.
 */
public class ChatInputViewq extends LinearLayout {

    private Activity activity;
    private InputViewLisenter listener;
    private final EditText etInput;
    private final Button btnPressToSpeak;
    private final TextView btnVoiceMode;
    private final LinearLayout llAttach;

    public ChatInputViewq(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.chat_input_view, this, true);
        etInput = findViewById(R.id.et_input);
        btnPressToSpeak = findViewById(R.id.btn_press_to_speak);
        btnVoiceMode = findViewById(R.id.btn_voice_mode);
        llAttach = findViewById(R.id.ll_attach);
        btnVoiceMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The talk button's visibility is the mode flag: when it is hidden, this tap
                // enters voice mode, hides the text field and relabels the button for going back
                // to the keyboard.
                boolean voice = btnPressToSpeak.getVisibility() != VISIBLE;
                btnPressToSpeak.setVisibility(voice ? VISIBLE : GONE);
                etInput.setVisibility(voice ? GONE : VISIBLE);
                btnVoiceMode.setText(voice ? "键盘" : "语音");
                hideSoftInput();
            }
        });
        btnPressToSpeak.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the listener's answer lets it keep the whole press (down, move, up)
                // for recording; with no listener the touch is not consumed.
                return listener != null && listener.onPressToSpeakBtnTouch(v, event);
            }
        });
        findViewById(R.id.btn_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llAttach.setVisibility(llAttach.getVisibility() == VISIBLE ? GONE : VISIBLE);
                hideSoftInput();
            }
        });
        findViewById(R.id.btn_send_msg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etInput.getText().toString();
                // Blank or whitespace-only text is not sent; sent text keeps its spaces, since
                // trim only guards the check, and the field is cleared before the listener hears
                // it.
                if (!TextUtils.isEmpty(content.trim()) && listener != null) {
                    etInput.setText("");
                    listener.onSendButtonClicked(content);
                }
            }
        });
    }

    /**
     * Sets up the attach items: names and icons pair up by position (album, shoot, red packet,
     * location). The list the bar sits under is not changed.
     */
    public void initView(Activity activity, View refreshLayout, int[] nameRes, int[] iconRes) {
        this.activity = activity;
        // Old items are dropped first, so calling initView again replaces the row instead of
        // adding to it.
        llAttach.removeAllViews();
        // iconRes must be at least as long as nameRes, because both are indexed by the same
        // position.
        for (int i = 0; i < nameRes.length; i++) {
            View item = LayoutInflater.from(activity).inflate(R.layout.chat_attach_item, llAttach, false);
            ((ImageView) item.findViewById(R.id.iv_icon)).setImageResource(iconRes[i]);
            ((TextView) item.findViewById(R.id.tv_name)).setText(nameRes[i]);
            // The string resource id, not the position, picks the action below, so the items may
            // come in any order.
            final int name = nameRes[i];
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row closes on every tap, even with no listener or a name matching none
                    // of the four ids.
                    llAttach.setVisibility(GONE);
                    if (listener == null) {
                        return;
                    }
                    if (name == R.string.attach_xiangce) {
                        listener.onAlbumItemClicked();
                    } else if (name == R.string.attach_paishe) {
                        listener.onVideoItemClicked();
                    } else if (name == R.string.attach_hongbao) {
                        listener.onHongbaoItemClicked();
                    } else if (name == R.string.attach_video_call) {
                        listener.onzhuangzhangItemClicked();
                    }
                }
            });
            llAttach.addView(item);
        }
    }

    public void setInputViewLisenter(InputViewLisenter listener) {
        this.listener = listener;
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        }
    }

    /** Closes the attach items if open; true when it did. */
    public boolean interceptBackPress() {
        // A true result tells the caller the back press was used to close the row.
        if (llAttach.getVisibility() == VISIBLE) {
            llAttach.setVisibility(GONE);
            return true;
        }
        return false;
    }

    /**
     * onPressToSpeakBtnTouch's result becomes the talk button's touch result; the item methods are
     * reached through the name mapping in initView.
     */
    public interface InputViewLisenter {
        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        void onSendButtonClicked(String content);

        boolean onEditTextLongClick();

        void onEditTextUp();

        void onAlbumItemClicked();

        void onPhotoItemClicked();

        void onLocationItemClicked();

        void onVideoItemClicked();

        void onCallItemClicked();

        void onFileItemClicked();

        void onRedPackageItemClicked();

        void onTransferItemClicked();

        void onHongbaoItemClicked();

        void onzhuangzhangItemClicked();
    }
}
