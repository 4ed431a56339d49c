/*
 * Exercises the main menu's entries: the settings dialog and its two switches, buying and
 * restoring the ad strip, and adding a sender as a contact. Menu entries are reached by clicking
 * the menu button and then the entry in the latest popup. Preferences are read back through
 * MySharedPreferences, which the launched screen has opened.
 */
package com.sl.qmess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sl.qmess.util.MySharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BillingStandIn;
import standin.Phone;

public class MenuTest extends HostCase {

	/**
	 * Two clicks in order, since the entry exists only after the menu popup is shown.
	 */
	private static void menu(Activity main, int entry) {
		click(main, R.id.imgv_menu);
		click(popup(entry));
	}

	private static Dialog settings(Activity main) {
		menu(main, R.id.txtv_set);
		// The dialog is found as the latest one shown, not through the activity.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void settingsOkSavesTheSwitchesAndCancelDropsThem() {
		Activity main = Phone.launch();
		Dialog dialog = settings(main);
		// With nothing stored, isNoYuYi reads false, so recognition shows as on.
		assertTrue(((RadioButton) dialog.findViewById(R.id.radioBtn_yuyi_open)).isChecked());
		((RadioButton) dialog.findViewById(R.id.radioBtn_yuyi_close)).setChecked(true);
		((RadioButton) dialog.findViewById(R.id.radioBtn_autoDel_close)).setChecked(true);
		// The keys are stored negated: choosing close for either switch stores true under isNoYuYi
		// or isNoAutoDel.
		click(dialog.findViewById(R.id.btn_ok));
		assertFalse(dialog.isShowing());
		assertTrue(MySharedPreferences.getBoolean("isNoYuYi"));
		assertTrue(MySharedPreferences.getBoolean("isNoAutoDel"));

		// Reopening the dialog must show the saved choice rather than the default.
		dialog = settings(main);
		assertTrue(((RadioButton) dialog.findViewById(R.id.radioBtn_yuyi_close)).isChecked());
		((RadioButton) dialog.findViewById(R.id.radioBtn_yuyi_open)).setChecked(true);
		// Cancel discards the change back to open, so isNoYuYi stays true.
		click(dialog.findViewById(R.id.btn_cancel));
		assertTrue(MySharedPreferences.getBoolean("isNoYuYi"));
	}

	@Test
	public void hideAdsUnpaidKeepsTheStripAndTellsTheUser() {
		// Billing is unpaid unless a test sets it, and HostCase resets it after each test.
		Activity main = Phone.launch();
		menu(main, R.id.txtv_delAd);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_wooboo).getVisibility());
		assertFalse(MySharedPreferences.getBoolean("del_ad"));
		// An unpaid purchase keeps the strip and del_ad and shows the remote_call_failed toast.
		assertEquals(main.getString(R.string.remote_call_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hideAdsPaidHidesTheStripEverywhereAndShowAdsBringsItBack() {
		// Set before launch, so the purchase succeeds.
		BillingStandIn.setPaid(true);
		Activity main = Phone.launch();
		menu(main, R.id.txtv_delAd);
		assertEquals(View.GONE, main.findViewById(R.id.layout_wooboo).getVisibility());
		assertTrue(MySharedPreferences.getBoolean("del_ad"));
		// A screen opened afterwards must also hide its strip, read from the stored del_ad.
		click(main, R.id.imgv_new);
		assertEquals(View.GONE, Phone.follow().findViewById(R.id.layout_wooboo).getVisibility());

		click(main, R.id.imgv_menu);
		TextView toggle = (TextView) popup(R.id.txtv_delAd);
		// Once del_ad is set, the same entry is labelled show_ad and works as the reverse switch.
		assertEquals(main.getString(R.string.show_ad), toggle.getText().toString());
		// Bringing the strip back clears del_ad and asks for no payment.
		click(toggle);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_wooboo).getVisibility());
		assertFalse(MySharedPreferences.getBoolean("del_ad"));
	}

	@Test
	public void addContactSavesTheSenderSoItsNextSmsCarriesTheName() {
		Phone.receiveSms("13700137000", "hi");
		ListView list = (ListView) Phone.launch().findViewById(R.id.listv_main);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		click(popup(R.id.txtv_addContact));
		Activity add = Phone.follow();
		((TextView) add.findViewById(R.id.edit_name)).setText("王五");
		((TextView) add.findViewById(R.id.edit_eMail)).setText("wangwu@");
		// "wangwu@" fails the e-mail pattern: a toast shows, and the screen stays open.
		click(add, R.id.imgv_add);
		assertEquals(add.getString(R.string.input_legal_emailAddr), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		((TextView) add.findViewById(R.id.edit_eMail)).setText("wangwu@example.com");
		// A valid address saves the contact and finishes the screen.
		click(add, R.id.imgv_add);
		assertEquals(add.getString(R.string.addContact_add_succ), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());

		// The next message from the same number should be stored under the new name, making a
		// second row after the number's row.
		Phone.receiveSms("13700137000", "again");
		list = (ListView) Phone.launch().findViewById(R.id.listv_main);
		assertEquals(2, list.getCount());
		assertEquals("王五", ((com.sl.qmess.bean.MainListItem) list.getItemAtPosition(1)).getContactName());
	}
}
