package com.zalnofen.listener;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.zalnofen.adapter.ChatMsgAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.ChatdanMsgEntity;
import com.zalnofen.util.ToastUtil;

import java.io.IOException;

/**
 * Plays a voice message of a one-to-one chat from the server; a second tap on the playing one
 * stops it. While it plays, playMsgId is its date and isPlaying is true, which the adapter shows
 * as the animated icon.
 */
public class VoicePlayClickListener implements View.OnClickListener {

    public static String playMsgId;
    public static boolean isPlaying = false;
    private static MediaPlayer player;

    private final ChatdanMsgEntity entity;
    private final ChatMsgAdapter adapter;
    private final Context context;

    /** side is "0" for a message from the other user, "1" for one's own; iv is the row's icon. */
    public VoicePlayClickListener(ChatdanMsgEntity entity, String side, ImageView iv, ChatMsgAdapter adapter, Context context) {
        this.entity = entity;
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        boolean same = isPlaying && entity.getDate().equals(playMsgId);
        stop();
        if (same) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(UrlConst.PICTURE_ADDRESS + entity.getMessage());
        } catch (IOException | RuntimeException e) {
            ToastUtil.showShort(context, "语音播放失败");
            player.release();
            player = null;
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        playMsgId = entity.getDate();
        isPlaying = true;
        player.prepareAsync();
        adapter.notifyDataSetChanged();
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (isPlaying) {
            isPlaying = false;
            adapter.notifyDataSetChanged();
        }
    }
}
