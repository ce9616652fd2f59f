/*
 * Sends POST requests through one shared okhttp client; initOkHttp must run before any post,
 * because post uses the client and the main-thread handler it creates. Both public senders build a
 * body and hand it to post, which enqueues the call; the reply is read on okhttp's thread and then
 * passed to the listener through the handler, so listeners may touch views.
 */
package com.zalnofen.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Form and multipart POSTs straight over okhttp; the listener hears the reply's body, or the
 * failure, on the main thread.
 */
public class OkHttpUtil {

    private static OkHttpClient client;
    private static Handler handler;

    /**
     * The url is passed back so that one listener can serve several requests.
     */
    public interface OnGetDataListener {
        void onResponse(String url, String data);

        void onFailure(String url, String error);
    }

    /**
     * The synchronized null check makes later calls do nothing; the first call builds the client
     * with 15 s connect and 30 s read timeouts. The context is not used.
     */
    public static synchronized void initOkHttp(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public static void postSubmitForm(final String url, HashMap<String, String> params, final OnGetDataListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null value are left out of the form rather than sent.
            if (entry.getValue() != null) form.add(entry.getKey(), entry.getValue());
        }
        post(url, form.build(), listener);
    }

    /** A multipart POST: the text fields, and each file (field name to file path) as a file part. */
    public static void postFileAnd(String url, HashMap<String, String> params, HashMap<String, String> files, OnGetDataListener listener) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) body.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : files.entrySet()) {
            // Each value is a file path; the file's bytes are read when the request is written,
            // not here.
            File file = new File(entry.getValue());
            body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        post(url, body.build(), listener);
    }

    private static void post(final String url, RequestBody body, final OnGetDataListener listener) {
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(url, e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, off the main thread, since it is a network read; only the
                // finished string is posted.
                final String body = response.body().string();
                final boolean ok = response.isSuccessful();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-2xx status goes to onFailure with the server's body as the error
                        // text, for example the page a 500 reply carries.
                        if (ok) listener.onResponse(url, body);
                        else listener.onFailure(url, body);
                    }
                });
            }
        });
    }
}
