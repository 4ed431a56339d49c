/*
 * Tests that composing and sending SMS works under Robolectric, both from the new-message screen
 * (opened by the main screen's new button) and as a reply in a chat (opened by clicking a
 * conversation on the main list). A send reaches Robolectric's ShadowSmsManager, and the tests
 * read the destination and text back from it. Phone.reportSent then fires the send's sent intent
 * with a result code and idles the main looper. Checks on cleared fields, stored conversations and
 * toasts therefore come only after that report.
 */
package com.sl.qmess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class SendTest extends HostCase {

	/**
	 * The shadow of the default SmsManager keeps the parameters of the last text sent, and null
	 * means nothing reached the radio since the last clear.
	 */
	private static ShadowSmsManager radio() {
		return shadowOf(SmsManager.getDefault());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Robolectric only records the intent that the tap on the new button starts, so follow must
	 * start the compose activity before the test can use it.
	 */
	private Activity newMessage() {
		click(standin.Phone.launch(), R.id.imgv_new);
		return standin.Phone.follow();
	}

	/** A new message to the typed recipient, sent. */
	private Activity send(String to, String text) {
		Activity compose = newMessage();
		type(compose, R.id.edit_contactName, to);
		type(compose, R.id.edit_inputContent, text);
		click(compose, R.id.imgv_send);
		return compose;
	}

	@Test
	public void newMessageToATypedNumberIsSentStoredAndCleared() throws Exception {
		Activity compose = send("13800138000", "晚上见");
		assertEquals("13800138000", radio().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("晚上见", radio().getLastSentTextMessageParams().getText());
		// The send has reached the radio, but the cleared fields and re-enabled button are checked
		// only after the OK report, which runs the app's handling on the main looper.
		standin.Phone.reportSent(Activity.RESULT_OK);
		assertEquals("", text(compose, R.id.edit_contactName));
		assertEquals("", text(compose, R.id.edit_inputContent));
		assertTrue(compose.findViewById(R.id.imgv_send).isEnabled());

		// A fresh launch lists the stored conversation at position 0, and its chat is titled with
		// the typed number and holds exactly one bubble, the sent text.
		ListView list = (ListView) standin.Phone.launch().findViewById(R.id.listv_main);
		list.performItemClick(null, 0, 0);
		Activity chat = standin.Phone.follow();
		assertEquals("13800138000", text(chat, R.id.txtv_title));
		assertEquals(1, ((LinearLayout) chat.findViewById(R.id.layout_detail_list)).getChildCount());
	}

	@Test
	public void aPickedContactFillsItsNameAndIsSentToItsNumber() throws Exception {
		long id = storeContact("李四", "13912345678");
		Activity compose = newMessage();
		click(compose, R.id.imgv_contactRecord);
		// Robolectric opens no contact picker. The test answers the recorded ACTION_PICK itself
		// with a contacts/<id> uri for the stored contact, and the app fills in the name 李四 from
		// it.
		Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
		assertEquals("李四", text(compose, R.id.edit_contactName));

		type(compose, R.id.edit_inputContent, "你好");
		click(compose, R.id.imgv_send);
		// The name field shows 李四, yet the text goes to the contact's number 13912345678.
		assertEquals("13912345678", radio().getLastSentTextMessageParams().getDestinationAddress());
		standin.Phone.reportSent(Activity.RESULT_OK);
		assertEquals(1, rows(0));

		// Without this clear, the null check below would still see the first send to 13912345678.
		radio().clearLastSentTextMessageParams();
		type(compose, R.id.edit_contactName, "王五");
		type(compose, R.id.edit_inputContent, "again");
		click(compose, R.id.imgv_send);
		assertNull("the picked number is not kept for another name", radio().getLastSentTextMessageParams());
	}

	@Test
	public void emptyRecipientOrTextOrUnknownNameSendsNothing() {
		Activity compose = newMessage();
		type(compose, R.id.edit_inputContent, "hi");
		click(compose, R.id.imgv_send);
		assertEquals(compose.getString(R.string.please_input_contactName), ShadowToast.getTextOfLatestToast());
		type(compose, R.id.edit_contactName, "10086");
		// Text of two spaces counts as empty: the please_input_content toast appears and nothing
		// is sent.
		type(compose, R.id.edit_inputContent, "  ");
		click(compose, R.id.imgv_send);
		assertEquals(compose.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		assertNull(radio().getLastSentTextMessageParams());

		// a typed name that is no contact and no number has no number to send to
		compose = send("王五", "hi");
		// A failed radio report shows this same sendQmess_over toast, so only the null send
		// parameters below prove that nothing was sent to 王五.
		assertEquals(compose.getString(R.string.sendQmess_over), ShadowToast.getTextOfLatestToast());
		assertNull(radio().getLastSentTextMessageParams());
	}

	@Test
	public void aFailedSendKeepsTheTextAndStoresNothing() throws Exception {
		Activity compose = send("10086", "retry me");
		// RESULT_ERROR_GENERIC_FAILURE makes the report a failure, so the typed text stays for a
		// retry and the send button is enabled again.
		standin.Phone.reportSent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(compose.getString(R.string.sendQmess_over), ShadowToast.getTextOfLatestToast());
		assertEquals("retry me", text(compose, R.id.edit_inputContent));
		assertTrue(compose.findViewById(R.id.imgv_send).isEnabled());
		assertEquals(0, rows(1));
	}

	@Test
	public void backAndCancelCloseTheNewMessage() {
		Activity compose = newMessage();
		click(compose, R.id.imgv_cancel);
		assertTrue(compose.isFinishing());
		// The first compose screen is already finishing, so the back button is tried on a new one.
		compose = newMessage();
		click(compose, R.id.imgv_back);
		assertTrue(compose.isFinishing());
	}

	/**
	 * The received SMS creates the 10086 conversation. The relaunched list shows it at position 0,
	 * even after other senders' messages, as the delete test shows.
	 */
	private Activity chatWith10086() {
		standin.Phone.receiveSms("10086", "余额提醒");
		ListView list = (ListView) standin.Phone.launch().findViewById(R.id.listv_main);
		list.performItemClick(null, 0, 0);
		return standin.Phone.follow();
	}

	@Test
	public void replyInAChatIsSentToTheContactAndShown() throws Exception {
		Activity chat = chatWith10086();
		// An empty reply is refused with a toast, and the send that follows goes to the chat's
		// number 10086.
		click(chat, R.id.btn_reback);
		assertEquals(chat.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		type(chat, R.id.edit_inputContent, "收到");
		click(chat, R.id.btn_reback);
		assertEquals("10086", radio().getLastSentTextMessageParams().getDestinationAddress());
		standin.Phone.reportSent(Activity.RESULT_OK);
		LinearLayout bubbles = (LinearLayout) chat.findViewById(R.id.layout_detail_list);
		// The received 余额提醒 bubble stays at index 0 and the reply is added at index 1.
		assertEquals(2, bubbles.getChildCount());
		assertEquals("收到", ((TextView) bubbles.getChildAt(1).findViewById(R.id.txtv_content)).getText().toString());
		assertEquals("", text(chat, R.id.edit_inputContent));
	}

	@Test
	public void hideButtonHidesAndShowsTheInput() {
		Activity chat = chatWith10086();
		// One tap hides both the input and the reply button and relabels the toggle
		// detail_btn_reback. A second tap shows the input again and restores detail_btn_hide.
		click(chat, R.id.btn_hide_input);
		assertEquals(View.GONE, chat.findViewById(R.id.edit_inputContent).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.btn_reback).getVisibility());
		assertEquals(chat.getString(R.string.detail_btn_reback), text(chat, R.id.btn_hide_input));
		click(chat, R.id.btn_hide_input);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.edit_inputContent).getVisibility());
		assertEquals(chat.getString(R.string.detail_btn_hide), text(chat, R.id.btn_hide_input));
	}

	@Test
	public void phoneButtonCallsTheContact() {
		Activity chat = chatWith10086();
		click(chat, R.id.imgv_phone);
		// The call intent is read from the application's shadow, in the same way Phone.follow
		// reads started activities.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:10086"), call.getData());
	}

	@Test
	public void deleteOnABubbleRemovesOnlyThatMessage() {
		standin.Phone.receiveSms("10086", "one");
		standin.Phone.receiveSms("10010", "other");
		// The chat for 10086 holds "one" and then 余额提醒. The 10010 message stays in its own
		// conversation, so there are two bubbles, not three.
		Activity chat = chatWith10086();
		LinearLayout bubbles = (LinearLayout) chat.findViewById(R.id.layout_detail_list);
		assertEquals(2, bubbles.getChildCount());
		click(bubbles.getChildAt(0));
		// The click on the bubble opens a popup, and popup finds its delete entry.
		click(popup(R.id.txtv_del));
		assertEquals(1, bubbles.getChildCount());
		// Only the clicked first bubble ("one") is gone, and 余额提醒 moves to index 0.
		assertEquals("余额提醒", ((TextView) bubbles.getChildAt(0).findViewById(R.id.txtv_content)).getText().toString());
		assertEquals(2, rows(1));
	}
}
