package com.sl.qmess;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.PopupWindow;

import com.sl.qmess.database.DatabaseHelper;
import com.sl.qmess.net.HttpTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.BillingStandIn;
import standin.ContactsStandIn;
import standin.Phone;
import standin.QmessServer;

/** What every test starts from: a phone with its contacts provider; helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostCase {
	protected ContactsStandIn contacts;
	protected QmessServer server;

	@Before
	public void phone() {
		contacts = Phone.contacts();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@After
	public void tearDown() {
		BillingStandIn.setPaid(false);
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the server stand-in on a free port and points the app at it. */
	protected void startServer() throws Exception {
		server = new QmessServer(0, Paths.get("stubs/server"));
		HttpTask.SERVER = "http://localhost:" + server.port() + "/";
	}

	/** A contact stored as the phone's contacts app would; returns its id. */
	protected long storeContact(String name, String number) {
		long id = ContentUris.parseId(contacts.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		String[][] rows = { { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name },
				{ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number } };
		for (String[] row : rows) {
			ContentValues values = new ContentValues();
			values.put("raw_contact_id", id);
			values.put("mimetype", row[0]);
			values.put("data1", row[1]);
			contacts.insert(ContactsContract.Data.CONTENT_URI, values);
		}
		return id;
	}

	protected static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	protected static void click(View view) {
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An entry of the popup menu on screen. */
	protected static View popup(int id) {
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return window.getContentView().findViewById(id);
	}

	/** Lets the main thread run until the condition holds, as the app's network replies come in. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Number of rows of a table, read from the app's store. */
	protected static int rows(int table) {
		DatabaseHelper store = new DatabaseHelper(RuntimeEnvironment.getApplication());
		store.opendStore(null);
		Cursor cursor = store.loadAll(DatabaseHelper.QmessII_Tables_Name[table]);
		int count = cursor.getCount();
		cursor.close();
		store.close();
		return count;
	}
}
