/*
 * Feedback screen. Submit rejects blank input, then sends action 6 with the IMEI and the text
 * through HttpTask. On success the screen closes and shows the server's "info" text or a default
 * thank-you; on failure it shows the error and stays open. Cancel and the back image just close
 * the screen. The ad area is hidden when the "del_ad" preference is set.
 */
package com.sl.qmess;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sl.qmess.net.HttpTask;
import com.sl.qmess.net.RequestResultCallback;
import com.sl.qmess.util.MySharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class YijianRebackActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText edit_yijian; // 意见编辑
	private ImageView imgv_back;
	private LinearLayout layout_wooboo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yijian_reback_layout);

		((Button) findViewById(R.id.btn_commit)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this);

		imgv_back = (ImageView) findViewById(R.id.imgv_back);
		imgv_back.setOnClickListener(this);

		edit_yijian = (EditText) findViewById(R.id.edit_yijian);

		layout_wooboo = (LinearLayout) findViewById(R.id.layout_wooboo);

		// 判断是否已经去广告
		if (MySharedPreferences.getBoolean("del_ad")) {
			// 如果是，则不显示
			layout_wooboo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			String yijian = edit_yijian.getText().toString();
			// trim() makes input of only spaces or newlines, such as "   ", count as empty, so no
			// request is sent.
			if (yijian == null || yijian.trim().equals("")) {
				Toast.makeText(this, "请输入意见反馈的内容!", Toast.LENGTH_SHORT).show();
				return;
			}
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			JSONObject jsonO = new JSONObject();
			try {
				jsonO.put("action", 6);
				jsonO.put("imei", imei);
				jsonO.put("yijian", yijian);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpTask http = new HttpTask("QmessAction", jsonO.toString(),
					new RequestResultCallback() {
						@Override
						public void onSuccess(byte type, String str) {

							// The default stays when the reply is not JSON or has no "info" key,
							// because getString then throws and the catch keeps the value.
							String info = "反馈成功！\n非常感谢您的支持，有您我们才能做的更好！";
							try {
								JSONObject jsonObject = new JSONObject(str);
								info = jsonObject.getString("info");

							} catch (JSONException e) {

							}
							// The screen closes only on success.
							YijianRebackActivity.this.finish();
							Toast.makeText(YijianRebackActivity.this, info,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFail(byte type, String error) {
							// The activity stays open so the user's text remains and can be sent
							// again.
							Toast.makeText(YijianRebackActivity.this, error,
									Toast.LENGTH_LONG).show();
						}
					});
			http.setRequest();
			break;

		case R.id.btn_cancel:
			YijianRebackActivity.this.finish();
			break;

		case R.id.imgv_back:
			// The flicker animation is started on the back image, and the screen then closes.
			startAnimation(this, imgv_back, R.drawable.flicker, null, null);
			YijianRebackActivity.this.finish();
			break;
		}
	}
}
