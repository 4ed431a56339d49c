package com.sl.qmess;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Toast;

import com.sl.qmess.database.DatabaseHelper;
import com.sl.qmess.util.MySharedPreferences;
import com.sl.qmess.util.UtilString;

import standin.BillingStandIn;

/**
 * The base of every screen: opens the preferences before the screen reads them, and holds the
 * store, the screen width and the sending and purchase helpers.
 */
public class BaseActivity extends Activity {
	private static final String SMS_SENT = "com.sl.qmess.SMS_SENT";

	/** 屏幕宽度(像素) */
	public static int WIDTH;
	protected DatabaseHelper databaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new MySharedPreferences(this);
		databaseHelper = new DatabaseHelper(this);
		WIDTH = getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Plays the frame animation resId once as the pressed view's background. When it ends the
	 * background becomes background (none when null) and onEnd, if given, runs.
	 */
	public void startAnimation(Context context, final View view, int resId, final Drawable background,
			final Runnable onEnd) {
		AnimationDrawable animation = (AnimationDrawable) context.getResources().getDrawable(resId);
		view.setBackgroundDrawable(animation);
		animation.start();
		int duration = 0;
		for (int i = 0; i < animation.getNumberOfFrames(); i++) {
			duration += animation.getDuration(i);
		}
		view.postDelayed(new Runnable() {
			public void run() {
				view.setBackgroundDrawable(background);
				if (onEnd != null) {
					onEnd.run();
				}
			}
		}, duration);
	}

	/**
	 * Sends content to phoneNo. When the radio reports it sent, it is stored as sent in table 1
	 * and in the contact's row of table 0, then sendSucc runs; a failure, or no number, gives
	 * sendOver.
	 */
	public void sendSMS(final String contactName, final String phoneNo, final String content,
			final SendQmessListener listener) {
		if (phoneNo == null || phoneNo.trim().equals("")) {
			listener.sendOver();
			return;
		}
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				unregisterReceiver(this);
				if (getResultCode() != Activity.RESULT_OK) {
					listener.sendOver();
					return;
				}
				String time = UtilString.getStringfromDate(System.currentTimeMillis());
				databaseHelper.opendStore(BaseActivity.this);
				databaseHelper.insert(DatabaseHelper.QmessII_Tables_Name[1], contactName, phoneNo, 0, time, content);
				Cursor c = databaseHelper.getOneRecord(DatabaseHelper.QmessII_Tables_Name[0], contactName);
				if (c.getCount() > 0) {
					databaseHelper.update(DatabaseHelper.QmessII_Tables_Name[0], contactName, 0, time, content);
				} else {
					databaseHelper.insert(DatabaseHelper.QmessII_Tables_Name[0], contactName, phoneNo, 0, time, content);
				}
				c.close();
				databaseHelper.close();
				listener.sendSucc();
			}
		}, new IntentFilter(SMS_SENT));
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(SMS_SENT), 0);
		SmsManager.getDefault().sendTextMessage(phoneNo, null, content, sentIntent, null);
	}

	/**
	 * Buys the ad removal. Paid: del_ad is stored and this screen's ad strip hides. Otherwise the
	 * strip stays and the user is told.
	 */
	public void aliPay() {
		if (BillingStandIn.pay("del_ad")) {
			MySharedPreferences.putBoolean("del_ad", true);
			findViewById(R.id.layout_wooboo).setVisibility(View.GONE);
		} else {
			Toast.makeText(this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
