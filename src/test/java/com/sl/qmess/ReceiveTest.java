/*
 * Checks incoming SMS handling by calling Phone.receiveSms and reading the store directly. row and
 * rows read back the stored rows, and the tests cover naming of senders, joining of multipart
 * messages, trimming of a conversation past 200 messages, the isNoAutoDel switch, and the
 * notification.
 */
package com.sl.qmess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sl.qmess.database.DatabaseHelper;
import com.sl.qmess.util.MySharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;

public class ReceiveTest extends HostCase {
	/**
	 * The application context, used both for the store and for the notification service.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Returns name, phone, direction and content of a table's index-th row in ID order; the
	 * direction comes back as the text "1" or "0".
	 */
	private static String[] row(int table, int index) {
		DatabaseHelper store = new DatabaseHelper(RuntimeEnvironment.getApplication());
		store.opendStore(null);
		Cursor c = store.loadAll(DatabaseHelper.QmessII_Tables_Name[table]);
		// The index must be below the row count; past the end the getString calls throw.
		c.moveToPosition(index);
		String[] row = { c.getString(c.getColumnIndex("ContactName")), c.getString(c.getColumnIndex("ContactPhone")),
				c.getString(c.getColumnIndex("ReciveOrSend")), c.getString(c.getColumnIndex("Content")) };
		c.close();
		store.close();
		return row;
	}

	@Test
	public void anSmsFromAnUnknownNumberIsStoredUnderTheNumber() {
		// The test expects the +86 prefix dropped, with that number stored as both name and phone,
		// and direction 1 for received.
		Phone.receiveSms("+8613800138000", "在吗");
		assertEquals(1, rows(1));
		assertEquals("13800138000 13800138000 1 在吗", String.join(" ", row(1, 0)));
		assertEquals("13800138000 13800138000 1 在吗", String.join(" ", row(0, 0)));
	}

	@Test
	public void anSmsFromAStoredContactIsStoredUnderItsNameAndUpdatesItsRow() {
		// The stored contact's name replaces the number, and the second message updates the single
		// list row rather than adding one.
		storeContact("张三", "13900139000");
		Phone.receiveSms("13900139000", "早");
		Phone.receiveSms("13900139000", "晚");
		assertEquals(2, rows(1));
		assertEquals(1, rows(0));
		assertEquals("张三 13900139000 1 晚", String.join(" ", row(0, 0)));
	}

	@Test
	public void aTwoPartSmsIsStoredWhole() {
		// The two parts are expected to be joined in order into one message row.
		Phone.receiveSms("10086", "您本月话费余额为", "三十元。");
		assertEquals("您本月话费余额为三十元。", row(1, 0)[3]);
	}

	/**
	 * Writes received messages straight into the message table with an empty time, leaving the
	 * list table untouched.
	 */
	private void seedThread(int count) {
		DatabaseHelper store = new DatabaseHelper(app);
		store.opendStore(app);
		for (int i = 0; i < count; i++) {
			store.insert(DatabaseHelper.QmessII_Tables_Name[1], "10086", "10086", 1, "", "old " + i);
		}
		store.close();
	}

	@Test
	public void aThreadPast200LosesItsOldestMessage() {
		// 200 seeded plus 1 new makes 201; the oldest, "old 0", should go, leaving 200 rows with
		// "old 1" first.
		seedThread(200);
		Phone.receiveSms("10086", "new");
		assertEquals(200, rows(1));
		assertEquals("old 1", row(1, 0)[3]);
	}

	@Test
	public void aThreadIsNotTrimmedWhenAutoDeleteIsOff() {
		// Opens the preferences first, since putBoolean uses the static field that only the
		// constructor sets.
		new MySharedPreferences(app);
		MySharedPreferences.putBoolean("isNoAutoDel", true);
		seedThread(200);
		Phone.receiveSms("10086", "new");
		// With auto-delete off, all 201 messages are kept.
		assertEquals(201, rows(1));
	}

	@Test
	public void theNotificationOpensTheSendersChatAndIsCleared() {
		Phone.receiveSms("10010", "other");
		Phone.receiveSms("10086", "流量提醒");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The test expects the first notification to be the latest sender's, 10086, not 10010.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("10086", shadowOf(notification).getContentTitle().toString());
		assertEquals("流量提醒", shadowOf(notification).getContentText().toString());

		// The intent stored in the notification's PendingIntent is used to open the chat directly.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		Activity chat = Robolectric.buildActivity(QmessReciveDetail.class, open).setup().get();
		// Opening the chat must clear every notification.
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		assertEquals("10086", ((TextView) chat.findViewById(R.id.txtv_title)).getText().toString());
		LinearLayout bubbles = (LinearLayout) chat.findViewById(R.id.layout_detail_list);
		// Only 10086's message is shown, not 10010's.
		assertEquals(1, bubbles.getChildCount());
		assertEquals("流量提醒", ((TextView) bubbles.getChildAt(0).findViewById(R.id.txtv_content)).getText().toString());
	}
}
