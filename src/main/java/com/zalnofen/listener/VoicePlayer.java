package com.zalnofen.listener;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalnofen.constant.UrlConst;
import com.zalnofen.util.ToastUtil;

import java.io.IOException;

/**
 * Plays a chat's voice message from the server; a second tap on the one playing stops it. While it
 * plays, playMsgId is its date and isPlaying is true, which the chat adapters show as the animated
 * icon. One voice plays at a time, in any chat.
 */
public abstract class VoicePlayer implements View.OnClickListener {

    public static String playMsgId;
    public static boolean isPlaying = false;
    private static MediaPlayer player;

    private final String date;
    private final String path;
    private final RecyclerView.Adapter adapter;
    private final Context context;

    /** date identifies the message, path is its file on the server. */
    VoicePlayer(String date, String path, RecyclerView.Adapter adapter, Context context) {
        this.date = date;
        this.path = path;
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        boolean same = isPlaying && date.equals(playMsgId);
        stop();
        if (same) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(UrlConst.PICTURE_ADDRESS + path);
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
        playMsgId = date;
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
