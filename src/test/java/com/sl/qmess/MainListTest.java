/*
 * Covers the conversation list on the main screen. Each test stores messages with
 * Phone.receiveSms, launches the main screen and drives the list by tap, long press and popup
 * entry. It then checks the rows shown, the chat that opens and the table counts read through
 * rows().
 */
package com.sl.qmess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import standin.Phone;

public class MainListTest extends HostCase {

	/**
	 * Idling lets the adapter lay out its rows, so getChildAt returns views rather than null.
	 */
	private ListView list(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.listv_main);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private boolean longPress(ListView list, int position) {
		// Calls the listener directly, with the row's view, its position as the id, and a return
		// telling whether the press was consumed.
		return list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void listsOneRowPerContactWithItsLatestMessage() {
		// 10086 arrives before 10010, and its second message is expected to update its row in
		// place, so it stays first and shows "second".
		Phone.receiveSms("10086", "first");
		Phone.receiveSms("10010", "hello");
		Phone.receiveSms("10086", "second");
		ListView list = list(Phone.launch());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getCount());
		assertEquals("10086", text(list.getChildAt(0), R.id.txtv_contactName));
		assertEquals("second", text(list.getChildAt(0), R.id.txtv_content));
		assertEquals("10010", text(list.getChildAt(1), R.id.txtv_contactName));
	}

	@Test
	public void tapAndLongPressOpenShowTheContactsChat() {
		Phone.receiveSms("10086", "first");
		Phone.receiveSms("10010", "hello");
		ListView list = list(Phone.launch());

		// Position 1 is 10010, whose chat should hold only its own single message.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity chat = Phone.follow();
		assertEquals("10010", text(chat.getWindow().getDecorView(), R.id.txtv_title));
		LinearLayout bubbles = (LinearLayout) chat.findViewById(R.id.layout_detail_list);
		assertEquals(1, bubbles.getChildCount());
		assertEquals("hello", text(bubbles.getChildAt(0), R.id.txtv_content));

		// A consumed long press must start no screen; only the popup's open entry does.
		assertTrue("a long press is consumed, not also a tap", longPress(list, 1));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		click(popup(R.id.txtv_open));
		chat = Phone.follow();
		assertEquals("10010", text(chat.getWindow().getDecorView(), R.id.txtv_title));
		assertEquals(1, ((LinearLayout) chat.findViewById(R.id.layout_detail_list)).getChildCount());
	}

	@Test
	public void longPressDeleteRemovesTheConversationAndItsMessages() {
		Phone.receiveSms("10086", "first");
		Phone.receiveSms("10086", "second");
		Phone.receiveSms("10010", "hello");
		Activity main = Phone.launch();
		ListView list = list(main);
		// Deleting 10086 at row 0 should drop the list's table from 2 rows to 1 and the message
		// table from 3 rows to 1.
		longPress(list, 0);
		click(popup(R.id.txtv_del));
		assertEquals(1, list.getCount());
		assertEquals(1, rows(0));
		assertEquals("only 10010's message is left", 1, rows(1));

		// Deleting the last conversation swaps the empty list for the no-messages text.
		longPress(list(main), 0);
		click(popup(R.id.txtv_del));
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtv_nomess).getVisibility());
	}

	@Test
	public void onlyANumberNamedSenderGetsAddContact() {
		// A stored contact is shown under its name, and its popup is expected to have no
		// add-contact entry, so findViewById returns null.
		storeContact("张三", "13900139000");
		Phone.receiveSms("13900139000", "hi");
		Phone.receiveSms("10086", "hi");
		ListView list = list(Phone.launch());
		longPress(list, 0);
		assertNull(popup(R.id.txtv_addContact));
		// 10086 is no contact, so it is shown as a number and its add-contact entry opens
		// AddContact with the number filled in.
		longPress(list, 1);
		click(popup(R.id.txtv_addContact));
		Activity add = Phone.follow();
		assertTrue(add instanceof AddContact);
		assertEquals("10086", ((TextView) add.findViewById(R.id.edit_phoneNo)).getText().toString());
	}

	@Test
	public void exitEndsTheProcess() {
		Activity main = Phone.launch();
		click(main, R.id.imgv_menu);
		// The process must still be alive after the menu opens; only the exit entry ends it.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		click(popup(R.id.txtv_exit));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
