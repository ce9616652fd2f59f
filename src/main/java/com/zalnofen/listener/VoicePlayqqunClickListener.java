package com.zalnofen.listener;

import android.content.Context;
import android.widget.ImageView;

import com.zalnofen.adapter.ChatQunMsgAdapter;
import com.zalnofen.entity.ChatMsgEntity;

/** Plays a voice message of a group chat (see VoicePlayer). */
public class VoicePlayqqunClickListener extends VoicePlayer {

    /** side is "0" for a message from another member, "1" for one's own; iv is the row's icon. */
    public VoicePlayqqunClickListener(ChatMsgEntity entity, String side, ImageView iv, ChatQunMsgAdapter adapter, Context context) {
        super(entity.getDate(), entity.getMessage(), adapter, context);
    }
}
