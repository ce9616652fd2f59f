/*
 * Receives JPush broadcasts, logs their extras and acts only when a notification is opened. Before
 * branching on the action, it parses the EXTRA JSON into receiverID and sets tag when the alert
 * text contains a marker phrase. An opened notification whose alert carries the marker starts
 * nothing. Otherwise it opens MainActivity when there is no extra, or WorkDetailActivity with ids
 * taken from receiverID. Registration, custom-message, rich-push and connection actions are only
 * logged.
 */
package com.zalnofen.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.iflytek.cloud.SpeechSynthesizer;
import com.zalnofen.entity.ReceiverID;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JIGUANG-Example";
	private AlertDialog alertDialog;
	/**
	 * Raw EXTRA JSON of the broadcast; whether it is empty decides which screen an opened
	 * notification starts.
	 */
	String extra;
	private SpeechSynthesizer mTts;
	public static final int ACTION_DELETE=3;
	/**
	 * Set only when extra is non-empty, and read only in that same case.
	 */
	ReceiverID receiverID;
	/**
	 * Starts as "正常" and becomes "异端登录" when the alert holds the marker; nothing in this class
	 * sets it back.
	 */
	String tag="正常";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every step is inside this try, so any exception, e.g. from a broadcast without extras
		// reaching printBundle, ends handling silently.
		try{
			Bundle bundle = intent.getExtras();
			LogUtil.e("[MyReceiver] onReceive - " + intent.getAction() + "+ extras: " + printBundle(bundle));


			String value=bundle.getString("cn.jpush.android.ALERT");
			String content=bundle.getString("cn.jpush.android.MESSAGE");
			extra=bundle.getString("cn.jpush.android.EXTRA");
			LogUtil.e("valueeeeeeeeeeeeeeeeeeeeeee"+value);
			LogUtil.e("contentttttttttttttttttttt"+content);
			LogUtil.e("extraaaaaaaaaaaaaaaaaaaaaaaaaa"+extra);

			if(!TextUtils.isEmpty(extra))
				receiverID=new Gson().fromJson(extra,ReceiverID.class);

			Log.e(TAG, "onReceive: "+receiverID);
			// An alert containing 如非本人操作 marks this broadcast so that an opened notification does
			// not navigate.
			if (value != null && value.indexOf("如非本人操作")!=-1){
				tag="异端登录";
			}
			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				LogUtil.e("[MyReceiver] 接收到推送下来的通知");
				if (tag.equals("异端登录")){

				}

			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction()) ) {
				Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
				if (tag.equals("异端登录")){

				}else{
					// With no extra, MainActivity gets the whole bundle. With an extra,
					// WorkDetailActivity gets the parsed id as "fid", userId as "id" and
					// categoryId as "tag".
					if(TextUtils.isEmpty(extra)){
						LogUtil.e("intentmain");
						Intent mainIntent = new Intent(context, MainActivity.class);
						mainIntent.putExtras(bundle);
						// Starting an activity from a receiver's context needs
						// FLAG_ACTIVITY_NEW_TASK.
						mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(mainIntent);
					}else{
						LogUtil.e("intentwork");
						Intent workIntent = new Intent(context, WorkDetailActivity.class);
						workIntent.putExtra("fid", receiverID.getId()+"");
						workIntent.putExtra("id", receiverID.getUserId()+"");
						workIntent.putExtra("tag", receiverID.getCategoryId()+"");
						workIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(workIntent);
					}
				}

			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

			} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				// A missing connection flag reads as disconnected.
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Logger.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			} else {
				Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		}catch (Exception e){

		}



	}


	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one log line per key, reading each key with the type JPush uses for it: the
		// notification id as an int, connection change as a boolean, EXTRA expanded per JSON
		// field, and everything else as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				// An empty EXTRA adds no line, only an info log.
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Logger.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next().toString();
						// Each JSON field becomes its own line, e.g. {"id":5} appends
						// "key:cn.jpush.android.EXTRA, value: [id - 5]".
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// A malformed EXTRA is logged and the remaining keys are still printed.
					Logger.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}



}
