package com.zalnofen.listener;

import android.content.Context;
import android.widget.ImageView;

import com.zalnofen.adapter.ChatMsgAdapter;
import com.zalnofen.entity.ChatdanMsgEntity;

/** Plays a voice message of a one-to-one chat (see VoicePlayer). */
public class VoicePlayClickListener extends VoicePlayer {

    /** side is "0" for a message from the other user, "1" for one's own; iv is the row's icon. */
    public VoicePlayClickListener(ChatdanMsgEntity entity, String side, ImageView iv, ChatMsgAdapter adapter, Context context) {
        super(entity.getDate(), entity.getMessage(), adapter, context);
    }
}
