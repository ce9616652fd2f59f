/*
 * Keeps one long-lived TCP chat connection for the app and sets up the shared libraries when the
 * process starts. Socket work runs on a 20-thread pool: connnect opens the socket, starts the
 * mRead loop, and sends a first frame holding the stored user id. The mRead loop turns each
 * length-prefixed frame into a SocketMessage posted on EventBus. The handler drives a heartbeat:
 * message 1 runs keep9h, which writes a frame and schedules the next message 1 after 6 seconds. A
 * missing stream or a failed write leads back to connnect, and the shared socket, streams and
 * isSend/isRun flags tie these steps together.
 */
package com.zalnofen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.db.dao.DaoSession;
import com.zalnofen.db.dao.DbManager;
import com.zalnofen.entity.SocketMessage;
import com.zalnofen.manager.AppActivityLifecycleCallbacks;
import com.zalnofen.manager.SettingsManager;
import com.zalnofen.util.ByteBaoUtil;
import com.zalnofen.util.PreferenceManager;
import com.zalnofen.util.PreferenceUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends MultiDexApplication {

    /**
     * Set in onCreate, so it is null until onCreate has run, whether the framework or getApp calls
     * it.
     */
    public static Context context;
    /**
     * Assigned by the constructor; getApp returns it, or builds and initializes a new instance
     * when it is null.
     */
    protected static BaseApplication mInstance;
    private AppActivityLifecycleCallbacks callbacks;
    private ExecutorService executorService;
    public static IWXAPI mWxApi;
    /**
     * Cleared by onTerminate; the read loop checks it after each length prefix and stops once it
     * is false.
     */
    private boolean isRun = true;

    private DaoSession daoSession;
    /**
     * Copied into every SocketMessage the read loop posts; starts at 3 and changes only through
     * setCode.
     */
    private int code = 3;
    private boolean status = false;
    private int maxRetries = 300;

    private Socket socket;
    InputStream inputStream;
    OutputStream outputStream;
    private Runnable connectRunnable;
    private Runnable readRunnable;
    private Runnable keepRunnable;
    /**
     * Gate for the heartbeat: message 1 runs keep9h only while this is true, and write failures
     * clear it before reconnecting.
     */
    private boolean isSend = true;
    /**
     * Set only after the login frame is written; message 2 reconnects only while it is false.
     */
    private boolean isConnected = false;


    /**
     * Built with no looper argument, so it runs on the looper of the thread that constructs the
     * application; message 1 is the heartbeat tick and message 2 a reconnect check.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (isSend) {
                    keep9h();
                }
            } else if (msg.what == 2) {
                if (isConnected == false) {//没有连接的时候去检测
                    connnect();
                }

            }
        }
    };

    @Override
    public void onCreate() {
        context = getApplicationContext();
        isRun = true;
        OkGo.getInstance().init(this);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        PreferenceManager.init(context);
        SettingsManager.init(context);
        // Every socket task runs here, and each read loop keeps one thread busy for as long as its
        // connection lives.
        executorService = Executors.newFixedThreadPool(20);
        registToWX();
        daoSession = DbManager.getDaoSession(getApplicationContext());
        MobclickAgent.setDebugMode(true);//开启友盟的调试模式
        MobclickAgent.openActivityDurationTrack(false);//禁止自动生成activity的页面路径
        super.onCreate();
    }

    public InputStream getIs() {
        return inputStream;
    }

    public void setIs(InputStream is) {
        this.inputStream = is;
    }

    public OutputStream getOs() {
        return outputStream;
    }

    public void setOs(OutputStream os) {
        this.outputStream = os;
    }

    //链接服务器
    public void connnect() {
        // The work runs off the calling thread, so callers return at once and see success only
        // through isConnected and incoming SocketMessages.
        connectRunnable =
                new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (socket != null) {
                                socket.close();//关掉上一次登录的连接，它的读取线程随之结束
                            }
                            // Replaces the shared socket and both streams; keep9h and the read
                            // loop use these fields, so they move to the new connection from here
                            // on.
                            socket = new Socket(UrlConst.SERVER_IP, UrlConst.CHATPORT);
                            inputStream = socket.getInputStream();
                            outputStream = socket.getOutputStream();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("user_id", PreferenceUtil.getPrefString(context, "userid", ""));
                            jsonObject.put("cmd", "");
                            String json = jsonObject.toString();
                            // The read loop starts before the login frame is sent and holds a pool
                            // thread blocked on this socket's input.
                            mRead();
                            isSend = true;
                            // Starts the heartbeat chain: after 6000 ms message 1 reaches the
                            // handler and, because isSend is now true, calls keep9h.
                            handler.sendEmptyMessageDelayed(1, 6000);
                            byte[] bytes = json.getBytes();
                            // The heartbeat uses the same ByteBaoUtil.getbyte wrapping for its
                            // frames.
                            byte[] frame = ByteBaoUtil.getbyte(bytes);
                            outputStream.write(frame);
                            isConnected = true;
                        } catch (UnknownHostException e) {

                            // Unlike the IOException branch below, an unknown host schedules no
                            // heartbeat, so nothing retries the connection from here.
                            e.printStackTrace();
                        } catch (IOException e) {
                            // A failed connect still schedules message 1; keep9h then either finds
                            // no output stream or fails writing to the old one, and both paths
                            // call connnect, so a failing server is retried about every 6 s.
                            isSend = true;
                            handler.sendEmptyMessageDelayed(1, 6000);

                            e.printStackTrace();


                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                };
        getApp().getExecutorService().execute(connectRunnable);
    }
    /**
     * Returns the instance the constructor recorded; if there is none, it constructs one and calls
     * onCreate itself, which also overwrites the static context.
     */
    public static BaseApplication getApp() {
        if (null == BaseApplication.mInstance
                || (!(BaseApplication.mInstance instanceof BaseApplication))) {
            BaseApplication.mInstance = new BaseApplication();
            BaseApplication.mInstance.onCreate();
        }
        return BaseApplication.mInstance;
    }


    public ExecutorService getExecutorService() {
        return executorService;
    }

    private void registToWX() {
        mWxApi = WXAPIFactory.createWXAPI(this, "", false);
        // 将该app注册到微信
        mWxApi.registerApp("");
    }

    public static Context getContext() {
        return context;
    }


    /**
     * Stops both loops by flag, drops pending heartbeat and reconnect messages, then closes the
     * streams and socket; closing the socket makes a blocked readInt throw and ends the read
     * thread.
     */
    @Override
    public void onTerminate() {

        super.onTerminate();
        connectRunnable = null;
        readRunnable = null;
        isRun = false;
        isSend = false;
        handler.removeCallbacks(keepRunnable);
        handler.removeMessages(1);
        handler.removeMessages(2);
        // The handler is gone from here on, so its messages and callbacks must be removed before
        // this line.
        handler = null;
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Android creates the application through this constructor, so mInstance points at the real
     * application before onCreate runs.
     */
    public BaseApplication() {
        mInstance = this;
    }

    public void setCode(int code) {
        this.code = code;
    }

    //读取服务器返回的消息
    public void mRead() {
        // Each call starts another reader; connnect closes the previous socket first, so the old
        // reader's readInt fails and its thread ends.
        readRunnable =
                new Runnable() {
                    @Override
                    public void run() {
                        // Starts at 1024 bytes and only grows: a 2000-byte frame replaces it with
                        // a 2000-byte array, which is reused for later frames.
                        byte[] buffer = new byte[1024];
                        if (inputStream != null) {
                            try {
                                DataInputStream in = new DataInputStream(inputStream);
                                while (true) {
                                    //先读4字节的消息长度，再把整条消息读满放入到buffer中，没读到内容时阻塞等待读
                                    //所以读取内容的部分要在线程中进行
                                    int length = in.readInt();
                                    // A zero or negative prefix ends the loop without closing the
                                    // socket.
                                    if (length <= 0) {
                                        break;
                                    }
                                    if (isRun == false) {
                                        break;
                                    }
                                    if (length > buffer.length) {
                                        buffer = new byte[length];
                                    }
                                    // Blocks until all length bytes arrive, or throws EOFException
                                    // if the stream ends early, so a frame is never handled
                                    // half-read.
                                    in.readFully(buffer, 0, length);
                                    // Decoded with the platform default charset.
                                    String str = new String(buffer, 0, length);
                                    SocketMessage socketMessage = new SocketMessage();
                                    socketMessage.setCode(code);
                                    socketMessage.setContent(str);
                                    // Posted from the pool thread, so subscribers receive it on
                                    // that thread unless they ask EventBus for another thread
                                    // mode.
                                    EventBus.getDefault().post(socketMessage);

                                }

                            } catch (IOException e) {
                                // Any read error, including a close by connnect or onTerminate,
                                // ends this reader; reconnecting is left to the heartbeat path.
                                e.printStackTrace();
                            }
                        }
                    }
                };
        getApp().getExecutorService().execute(readRunnable);
    }


    /**
     * One heartbeat tick. With no output stream it reconnects instead, clearing isSend so that
     * queued ticks do nothing until connnect sets it again.
     */
    public void keep9h() {
        if (outputStream == null) {
            isSend = false;
            connnect();
        } else {

            keepRunnable =
                    new Runnable() {
                        @Override
                        public void run() {

                            // 发送信息
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("cmd", "");

                                String json = jsonObject.toString();
                                Log.e("LogUtil", "run: " + json);


                                byte[] bytes = json.getBytes();
                                byte[] frame = ByteBaoUtil.getbyte(bytes);
                                outputStream.write(frame);
                                // Only a successful write schedules the next tick, so the chain
                                // goes on every 6 s while writes succeed.
                                handler.sendEmptyMessageDelayed(1, 6000);


                            } catch (IOException e) {
                                // A failed write ends this chain; connnect starts a new one
                                // whether it succeeds or fails with an IOException.
                                isSend = false;
                                connnect();
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    };
            getApp().getExecutorService().execute(keepRunnable);
        }
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
