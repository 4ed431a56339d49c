package com.sl.qmess;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sl.qmess.net.HttpTask;
import com.sl.qmess.net.RequestResultCallback;
import com.sl.qmess.util.MySharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows help text fetched from the server, and falls back to the last copy saved on this device
 * when the request fails.
 */
public class Help extends BaseActivity implements View.OnClickListener{
	private ImageView imgv_back;
	private LinearLayout layout_wooboo;//广告条
	/** The request's action, the reply's field and the saved copy's key, and the title; About sets its own. */
	protected int action = 4;
	protected String key = "help";
	protected int title = R.string.title_help;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_help_layout);
		
		//各种控件初始化
		imgv_back = (ImageView)findViewById(R.id.imgv_back);
		imgv_back.setOnClickListener(this);
		
		((TextView)findViewById(R.id.txtv_title)).setText(title);

		layout_wooboo = (LinearLayout)findViewById(R.id.layout_wooboo);
		// The ad strip stays hidden while the "del_ad" flag is set. That flag is toggled from the
		// main screen menu.
		if(MySharedPreferences.getBoolean("del_ad")){
			layout_wooboo.setVisibility(View.GONE);
		}
		
		//访问服务器获取最新的帮助
		getHelpContent();
		
	}
	
	//向服务器请求获取帮助内容
	private void getHelpContent(){
		JSONObject jsonO = new JSONObject();
		try {
			// The request body is {"action":4} for Help.
			jsonO.put("action", action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpTask http = new HttpTask("QmessAction",jsonO.toString(),new RequestResultCallback(){

			@Override
			public void onSuccess(byte type, String result) {
				// This starts as the raw reply, so a reply that is not JSON, or JSON without
				// the key, is shown as it came.
				String help = result;
				try {
					JSONObject jsonO = new JSONObject(result);
					help = jsonO.getString(key);
				} catch (JSONException e) {
					//不是JSON时直接显示返回的内容
				}
				((RelativeLayout)findViewById(R.id.layout_loading)).setVisibility(View.GONE);
				
				((ScrollView)findViewById(R.id.scrollv_about)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.txtv_content)).setText(help);
				//保存新的帮助
				new MySharedPreferences(Help.this);
				// Each successful fetch overwrites the saved copy that onFail shows, so the
				// fallback is always the latest text received.
				MySharedPreferences.putString(key, help);
				
			}

			@Override
			public void onFail(byte type, String error) {
				((RelativeLayout)findViewById(R.id.layout_loading)).setVisibility(View.GONE);
				
				((ScrollView)findViewById(R.id.scrollv_about)).setVisibility(View.VISIBLE);
				//从本地获取最后一次已经获取到的帮助
				new MySharedPreferences(Help.this);
				((TextView)findViewById(R.id.txtv_content)).setText(MySharedPreferences.getString(key));
			}
			
		});
		// The loading view stays visible until one of the two callbacks hides it.
		http.setRequest();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			startAnimation(this, imgv_back, R.drawable.flicker, null, null);
			finish();
			break;
		default:
			break;
		}
	}

}
