/*
 * Handles an incoming SMS broadcast: it stops the broadcast, joins the message parts, resolves the
 * sender's contact name, and stores the message through DatabaseHelper. It appends every message
 * to table 1 and keeps one row per contact name in table 0, updating it when a row exists and
 * inserting otherwise. Unless auto-delete is turned off, it trims that contact's table 1 history
 * once it passes 200 rows. Finally it saves the sender in shared preferences and posts a
 * notification that opens QmessReciveDetail.
 */
package com.sl.qmess;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.gsm.SmsMessage;

import com.sl.qmess.database.DatabaseHelper;
import com.sl.qmess.util.MySharedPreferences;
import com.sl.qmess.util.UtilString;

public class SmsReceiver extends BroadcastReceiver {

	/**
	 * The id is fixed, so each new message's notification replaces the previous one rather than
	 * adding another.
	 */
	private static final int NOTIFICATION_ID = 1;

	private String phone_num = "";// 手机号码
	private String phone_name = "";// 联系人名称
	private String content = "";// 短信内容
	private String time = "";// 短信接收时间

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the SMS-received action is handled, and the broadcast is aborted before any
		// parsing.
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

			// 终止广播
			abortBroadcast();

			Bundle bundle = intent.getExtras();
			// Without extras nothing is stored or notified.
			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				SmsMessage[] messages = new SmsMessage[pdus.length];
				for (int i = 0; i < pdus.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}
				// A long SMS comes in several PDUs: the bodies are joined in order, and the sender
				// and time are the last part's.
				content = "";
				for (SmsMessage message : messages) {
					// 获取手机号码
					phone_num = message.getDisplayOriginatingAddress();
					// 获取短信内容
					content += message.getDisplayMessageBody();
					// 获取短信接收时间
					time = UtilString.getStringfromDate(message
							.getTimestampMillis());
				}
				// Strips the country prefix, e.g. "+8613800000000" becomes "13800000000", so the
				// number matches how contacts are usually saved.
				if (phone_num.indexOf("+86") != -1) {
					phone_num = phone_num.substring(3);
				}
				// The lookup falls back to the number itself, and so does the check below, so
				// phone_name is never empty when it is used as the database key.
				phone_name = getContactNameFromPhoneNum(context, phone_num);

				// 没有联系人名称时使用号码
				if(phone_name == null || phone_name.equals("") || phone_name.equals(" ")){
					phone_name = phone_num;
				}
				
				
				// 存入数据库
				DatabaseHelper mDatabaseHelper = new DatabaseHelper(context);
				// 打开数据库
				mDatabaseHelper.opendStore(context);
				// 插入到所有信息的数据库中
				mDatabaseHelper.insert(DatabaseHelper.QmessII_Tables_Name[1], phone_name,
						phone_num, 1, time, content);
				// 根据联系人名称查询出该联系人
				Cursor c = mDatabaseHelper.getOneRecord(DatabaseHelper.QmessII_Tables_Name[0],
						phone_name);
				// Table 0 is keyed by contact name, so a known sender's row is overwritten with
				// the newest time and content instead of being added again.
				if (c.getCount() > 0) {
					// 更新首页数据库
					mDatabaseHelper.update(DatabaseHelper.QmessII_Tables_Name[0], phone_name,
							1, time, content);
				} else {
					// 插入到首页信息的数据库中
					mDatabaseHelper.insert(DatabaseHelper.QmessII_Tables_Name[0], phone_name,
							phone_num, 1, time, content);
				}
				c.close();

				MySharedPreferences mSharedPreferences = new MySharedPreferences(
						context);
				// The check runs for each incoming message, so at most one row is removed each
				// time.
				boolean isNoAutoDel = mSharedPreferences
						.getBoolean("isNoAutoDel");
				// 若未设置不自动删除
				if (isNoAutoDel == false) {
					// - 数量 > 200 时进行删除 -
					// 根据联系人名称查询出该联系人所有信息
					Cursor c_del = mDatabaseHelper.getOneRecord(
							DatabaseHelper.QmessII_Tables_Name[1], phone_name);
					// For example, with 201 rows for this name, the row the cursor returns first
					// is deleted, leaving 200.
					if (c_del.getCount() > 200) {
						c_del.moveToFirst();
						int ID = c_del.getInt(c_del.getColumnIndex("ID"));
						mDatabaseHelper.delete(DatabaseHelper.QmessII_Tables_Name[1],
								ID);
					}
					c_del.close();
				}
				// 关闭数据库操作
				mDatabaseHelper.close();

				// 将phone_name，phone_num保存下来,方便详情页面取出
				MySharedPreferences.putString("contactName", phone_name);
				// The notification intent carries no extras, so these keys pass the sender on, and
				// each new message overwrites them.
				MySharedPreferences.putString("phoneNo", phone_num);

				// 创建通知
				Notification mNotification = new Notification(R.drawable.icon,
						"接收到来至" + phone_name + "的Q信", System.currentTimeMillis());
				// 设置通知提示
				mNotification.defaults = Notification.DEFAULT_SOUND;

				// 获取NotificationManager类
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// 设置跳转的intent
				Intent mIntent = new Intent(context, QmessReciveDetail.class);
				// Needed because the activity is started from a receiver's context, not an
				// activity's.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Request code 0 and flags 0 give the same PendingIntent every time, matching the
				// single fixed notification id.
				PendingIntent mContentIntent = PendingIntent.getActivity(
						context, 0, mIntent, 0);
				// 设置通知显示的信息
				mNotification.setLatestEventInfo(context, phone_name, content,
						mContentIntent);
				// 发出通知
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);

			}
		}
	}

	// 根据手机号获取联系人名称
	public String getContactNameFromPhoneNum(Context context, String phoneNum) {
		// Returned unchanged when no contact row matches.
		String contactName = phoneNum;// 默认为原号码
		ContentResolver cr = context.getContentResolver();
		// Matches the number exactly, so a stored number written with different spacing or a prefix is
		// not found.
		Cursor pCur = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[] { phoneNum }, null);
		// moveToFirst is false on an empty result, so only the first matching contact's name is
		// used.
		if (pCur.moveToFirst()) {
			// 得到联系人名称
			contactName = pCur
					.getString(pCur
							.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		pCur.close();
		return contactName;
	}

}
