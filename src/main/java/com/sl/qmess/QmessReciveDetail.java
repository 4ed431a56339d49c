/*
 * Shows the message thread for the contact whose name and number were last saved in
 * MySharedPreferences, and clears notification 1 on opening. Apart from where contactName and
 * phoneNo come from, the flow matches the thread screen: init_chat_list empties the list container
 * and rebuilds it from the store, one row per message chosen by its send or receive flag. Each
 * row's popup can delete that message and rebuild the list, and replies go through the inherited
 * sendSMS, whose listener callbacks refresh the list and re-enable the send button. Both fields
 * are public static, so every instance and any other class share the last values loaded.
 */
package com.sl.qmess;

import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sl.qmess.bean.MainListItem;
import com.sl.qmess.control.SmsEditText;
import com.sl.qmess.control.SmsTextView;
import com.sl.qmess.database.DatabaseHelper;
import com.sl.qmess.util.MySharedPreferences;

/**
 * 接收短信以后用于显示详细短信的界面
 * 
 */
public class QmessReciveDetail extends BaseActivity implements OnClickListener {

	private ImageView imgv_phone;
	private ImageView imgv_back;
	private LinearLayout layout_detail_list;
	private SmsEditText edit_inputContent;
	private Button btn_reback;
	private Button btn_hide_input;
	/**
	 * Static, so a later onCreate overwrites the value for every open instance; set from
	 * preferences in onCreate and used for the title, the query and sendSMS.
	 */
	public static String contactName;
	/**
	 * Static like contactName; read by the call and send handlers, so it must be loaded before any
	 * click can happen.
	 */
	public static String phoneNo;
	/**
	 * cancel removes only a notification posted under this same id, so the code that posts it has
	 * to use 1 as well.
	 */
	private final static int NOTIFICATION_ID = 1;
	private TextView txtv_del;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);

		// Done first in onCreate so the notification clears as soon as the screen opens, before
		// the list is loaded.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);// 消除通知

		/** 获取来信方名称 **/
		contactName = MySharedPreferences.getString("contactName");
		// Values come from shared preferences rather than Intent extras, so this screen shows
		// whatever contact was stored last.
		phoneNo = MySharedPreferences
				.getString("phoneNo");
		// setContentView must already have run, because the title and list are looked up with
		// findViewById.
		init_title(contactName);
		init_chat_list(contactName);

		init_title_btns();
		init_input();
	}

	/**
	 * 初始化标题
	 * 
	 * @param str
	 */
	private void init_title(String str) {
		TextView txtv_title = (TextView) findViewById(R.id.txtv_title);
		txtv_title.setText(str);
	}

	/**
	 * 初始化标题上的按钮
	 */
	private void init_title_btns() {
		imgv_phone = (ImageView) findViewById(R.id.imgv_phone);
		imgv_phone.setOnClickListener(this);

		imgv_back = (ImageView) findViewById(R.id.imgv_back);
		imgv_back.setOnClickListener(this);
	}

	/**
	 * 初始化聊天列表
	 * 
	 * @param str
	 */
	private void init_chat_list(String str) {
		// Also called after sends and deletes; removeAllViews keeps a refresh from duplicating
		// every row.
		layout_detail_list = (LinearLayout) findViewById(R.id.layout_detail_list);
		// 清空所有控件
		layout_detail_list.removeAllViews();

		// 加载数据
		databaseHelper.opendStore(this);
		// Table name at index 1 plus the contact name select the rows; the store is closed again
		// after the cursor is closed.
		Cursor cursor = databaseHelper.loadData(
				DatabaseHelper.QmessII_Tables_Name[1], str);

		// An empty result makes isAfterLast true straight away, so no rows are added.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			int ID;
			String conName;
			String ContactPhone;
			int Recive;
			String time;
			String content;

			int index = cursor.getColumnIndex("ID");
			ID = cursor.getInt(index);
			index = cursor.getColumnIndex("ContactName");
			conName = cursor.getString(index);
			index = cursor.getColumnIndex("ContactPhone");
			ContactPhone = cursor.getString(index);
			index = cursor.getColumnIndex("ReciveOrSend");
			Recive = cursor.getInt(index);
			index = cursor.getColumnIndex("DateTime");
			time = cursor.getString(index);
			index = cursor.getColumnIndex("Content");
			content = cursor.getString(index);

			MainListItem item = new MainListItem(ID, conName, ContactPhone,
					Recive, time, content);
			// The zero-based cursor position is stored on the item, e.g. the first message gets
			// index 0.
			item.setIndex(cursor.getPosition());
			// isRecive picks the received-row layout, otherwise the sent-row layout.
			if (item.isRecive()) {
				init_reciveMessItem(item);
			} else {
				init_sendMessItem(item);
			}
		}
		cursor.close();

		databaseHelper.close();
	}

	/**
	 * 聊天界面底部输入部分
	 */
	private void init_input() {
		edit_inputContent = (SmsEditText) findViewById(R.id.edit_inputContent);

		btn_reback = (Button) findViewById(R.id.btn_reback);
		btn_reback.setOnClickListener(this);

		btn_hide_input = (Button) findViewById(R.id.btn_hide_input);
		btn_hide_input.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imgv_back:
			startAnimation(this, imgv_back, R.drawable.flicker, null, null);
			finish();
			break;

		case R.id.imgv_phone:
			startAnimation(this, imgv_phone, R.drawable.flicker, null, null);
			// Builds the CALL Intent by prefixing "tel:" to the static phoneNo.
			Intent it_call = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + phoneNo));
			startActivity(it_call);
			break;

		case R.id.btn_reback:
			String s_sendMess = edit_inputContent.getText().toString();
			// Whitespace-only input is rejected with a toast and the switch exits without calling
			// sendSMS.
			if (s_sendMess == null || s_sendMess.trim().equals("")) {
				Toast.makeText(QmessReciveDetail.this,
						R.string.please_input_content, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			sendSMS(contactName, phoneNo, s_sendMess, new SendQmessListener() {
				// Success clears the input and reloads the thread from the store before showing
				// the toast and re-enabling the button.
				@Override
				public void sendSucc() {
					edit_inputContent.setText(""); // 清空输入框
					init_chat_list(contactName); // 刷新聊天列表
					Toast.makeText(QmessReciveDetail.this,
							R.string.sendQmess_succ, Toast.LENGTH_SHORT).show();
					btn_reback.setEnabled(true);
				}

				@Override
				public void sendOver() {
					Toast.makeText(QmessReciveDetail.this,
							R.string.sendQmess_over, Toast.LENGTH_SHORT).show();
					btn_reback.setEnabled(true);
				}
			});
			// Disabling here blocks repeated sends until one listener callback re-enables the
			// button.
			btn_reback.setEnabled(false);
			break;

		case R.id.btn_hide_input:
			// Toggles the input area: when shown, the input and send button go GONE and the label
			// changes; otherwise both become VISIBLE again.
			if (edit_inputContent.isShown()) {
				edit_inputContent.setVisibility(View.GONE);
				btn_reback.setVisibility(View.GONE);
				btn_hide_input.setText(R.string.detail_btn_reback);
			} else {
				edit_inputContent.setVisibility(View.VISIBLE);
				btn_reback.setVisibility(View.VISIBLE);
				btn_hide_input.setText(R.string.detail_btn_hide);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 初始化发送信息
	 * 
	 * @param item
	 */
	private void init_sendMessItem(final MainListItem item) {

		final View view = LayoutInflater.from(this).inflate(
				R.layout.send_detail_item, null);

		TextView txtv_contactName = (TextView) view
				.findViewById(R.id.txtv_contactName);
		txtv_contactName.setText(item.getContactName());

		TextView txtv_time = (TextView) view.findViewById(R.id.txtv_time);
		txtv_time.setText(item.getTime());

		SmsTextView txtv_content = (SmsTextView) view
				.findViewById(R.id.txtv_content);
		txtv_content.setText(item.getContent());

		layout_detail_list.addView(view);

		/** 设置短按事件 */
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final View popupWindow_view = getLayoutInflater().inflate(
						R.layout.detail_menu, null, false);
				// A new popup of 96 by 40 pixels is created on every tap, focusable so it takes
				// input while open.
				final PopupWindow popupWindow = new PopupWindow(
						popupWindow_view, 96, 40, true);
				popupWindow.setAnimationStyle(R.style.AnimationFade);

				popupWindow_view.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// Touching the popup itself closes it; false leaves the event unconsumed.
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						return false;
					}
				});

				txtv_del = (TextView) popupWindow_view
						.findViewById(R.id.txtv_del);
				txtv_del.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Dismisses the popup, deletes the row by ID with its own open and close,
						// then rebuilds the whole list.
						popupWindow.dismiss();

						databaseHelper.opendStore(QmessReciveDetail.this);
						databaseHelper.delete(
								DatabaseHelper.QmessII_Tables_Name[1],
								item.getID());
						databaseHelper.close();

						init_chat_list(contactName);
						return;
					}
				});

				popupWindow.showAsDropDown(view);

			}
		});
	}

	/**
	 * 初始化接收信息
	 * 
	 * @param item
	 */
	private void init_reciveMessItem(final MainListItem item) {

		// Received rows differ from sent rows only in the recive_detail_item layout.
		final View view = LayoutInflater.from(this).inflate(
				R.layout.recive_detail_item, null);

		TextView txtv_contactName = (TextView) view
				.findViewById(R.id.txtv_contactName);
		txtv_contactName.setText(item.getContactName());

		TextView txtv_time = (TextView) view.findViewById(R.id.txtv_time);
		txtv_time.setText(item.getTime());

		SmsTextView txtv_content = (SmsTextView) view
				.findViewById(R.id.txtv_content);
		txtv_content.setText(item.getContent());

		layout_detail_list.addView(view);

		/** 设置短按事件 */
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final View popupWindow_view = getLayoutInflater().inflate(
						R.layout.detail_menu, null, false);
				final PopupWindow popupWindow = new PopupWindow(
						popupWindow_view, 96, 40, true);
				popupWindow.setAnimationStyle(R.style.AnimationFade);

				popupWindow_view.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						return false;
					}
				});

				txtv_del = (TextView) popupWindow_view
						.findViewById(R.id.txtv_del);
				txtv_del.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						popupWindow.dismiss();

						databaseHelper.opendStore(QmessReciveDetail.this);
						databaseHelper.delete(
								DatabaseHelper.QmessII_Tables_Name[1],
								item.getID());
						databaseHelper.close();

						init_chat_list(contactName);
						return;
					}
				});

				popupWindow.showAsDropDown(view);
			}
		});
	}

}
