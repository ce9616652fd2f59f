/*
 * The view itself is the hint shown while recording and hidden otherwise; the screen forwards the
 * talk button's touches to onPressToSpeakBtnTouch with a callback. Down starts an AudioRecord and
 * a thread that copies its samples into memory; up or cancel stops both, and only an up inside the
 * button after at least one whole second writes a cache file and hands its path and length to the
 * callback.
 */
package com.zalnofen.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalnofen.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records a voice message while the talk button is held: 8 kHz mono PCM from the microphone,
 * written as a WAV file when the button is let go. Sliding up out of the button cancels; less
 * than a second is refused.
 */
public class VoiceRecorderView extends TextView {

    private static final int RATE = 8000;
    private static final int MAX_SECONDS = 60;
    private AudioRecord recorder;
    private Thread reader;
    private ByteArrayOutputStream pcm;
    private long downTime;

    public VoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // The view's context must be an Activity. Returning false leaves the press
                    // unconsumed, so this press records nothing and the user presses again after
                    // granting.
                    ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, 400);
                    return false;
                }
                downTime = event.getEventTime();
                start();
                setText("手指上滑，取消发送");
                setVisibility(VISIBLE);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A negative y means the finger is above the button's top edge, where letting go
                // cancels.
                setText(event.getY() < 0 ? "松开手指，取消发送" : "手指上滑，取消发送");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setVisibility(GONE);
                // stop runs before any early return, so the microphone is released on every path,
                // including cancel and slide-up.
                byte[] data = stop();
                // Whole seconds, rounded down: a hold of 1999 ms counts as 1, and 999 ms as 0.
                int seconds = (int) ((event.getEventTime() - downTime) / 1000);
                if (data == null || event.getAction() == MotionEvent.ACTION_CANCEL || event.getY() < 0) {
                    return true;
                }
                if (seconds < 1) {
                    ToastUtil.showShort(getContext(), "录音时间太短");
                    return true;
                }
                File file = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".wav");
                try {
                    writeWav(file, data);
                    // The reported length is capped at 60, the same limit the reader thread keeps.
                    callback.onVoiceRecordComplete(file.getAbsolutePath(), Math.min(seconds, MAX_SECONDS));
                } catch (IOException e) {
                    ToastUtil.showShort(getContext(), "录音失败");
                }
                return true;
            default:
                return false;
        }
    }

    private void start() {
        // The buffer is at least 2048 bytes, or the device minimum if larger; 16-bit mono at 8 kHz
        // is 16000 bytes a second.
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2048);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        pcm = new ByteArrayOutputStream();
        // If the recorder failed to initialize, no thread starts, and stop later sees the state
        // and returns null.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            return;
        }
        recorder.startRecording();
        final AudioRecord source = recorder;
        final ByteArrayOutputStream out = pcm;
        final byte[] buffer = new byte[size];
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                int n;
                // Stops at 960000 bytes (8000 samples × 2 bytes × 60 s), or when read returns no
                // bytes or an error code once the recorder is stopped or released.
                while (out.size() < RATE * 2 * MAX_SECONDS && (n = source.read(buffer, 0, buffer.length)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        });
        reader.start();
    }

    /** The recorded PCM, or null when nothing could be recorded. */
    private byte[] stop() {
        if (recorder == null) {
            return null;
        }
        boolean recorded = recorder.getState() == AudioRecord.STATE_INITIALIZED;
        if (recorded) {
            recorder.stop();
        }
        recorder.release();
        recorder = null;
        try {
            if (reader != null) {
                // Waits up to one second for the thread's last write before the bytes are copied.
                reader.join(1000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        reader = null;
        return recorded ? pcm.toByteArray() : null;
    }

    private static void writeWav(File file, byte[] data) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own field: 36 header bytes plus the data, for
        // example 32036 for two seconds of sound.
        header.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVE".getBytes());
        // PCM format 1, one channel, 8000 Hz, 16000 bytes a second, 2-byte frames, 16 bits a
        // sample.
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(data.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(data);
        }
    }

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
}
