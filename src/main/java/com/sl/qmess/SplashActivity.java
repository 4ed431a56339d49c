/*
 * Shows a full-screen, portrait splash image. When a network is available, it sends a one-way JSON
 * request with action 1, the device IMEI, the phone model and a channel name through HttpTask,
 * without a callback. After a fixed delay it opens QMessIIActivity and finishes itself, whether or
 * not the request has completed.
 */
package com.sl.qmess;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sl.qmess.net.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	/**
	 * Delay in milliseconds before moving to the main screen.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000; // 设置启动画面停留时间
	private static final String chanelName = "本网";

	private ImageView imageSplash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制竖屏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 在使用setContentView之前调用，否则报错。
		// 0x00000400表示不显示状态栏：WindowManager.LayoutParams.FLAG_FULLSCREEN
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏显示

		// ① 设置显示图片
		imageSplash = new ImageView(this);
		imageSplash.setBackgroundResource(R.drawable.splash);
		setContentView(imageSplash);

		// ② 向网络请求数据
		if (isHaveNet()) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			// Spaces and hyphens become underscores, e.g. a model "GT-I9000 X" gives "GT_I9000_X",
			// and the release string is trimmed.
			String phoneModel = "手机型号：" + Build.MODEL.replaceAll(" ", "_")
					.replace("-", "_") + "系统版本" + Build.VERSION.RELEASE.trim();

			JSONObject jsonO = new JSONObject();
			try {
				jsonO.put("action", 1);
				jsonO.put("imei", imei);
				jsonO.put("phoneModel", phoneModel);
				jsonO.put("chanelName", chanelName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The callback is null, so any reply or failure is ignored.
			HttpTask http = new HttpTask("QmessAction", jsonO.toString(), null);
			http.setRequest();
		}

		// ③ 设置动画结束后跳转
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, QMessIIActivity.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	/** 判断联网状态 */
	private boolean isHaveNet() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts the same as an
		// unavailable one.
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return false;
		}
		return true;
	}

}
