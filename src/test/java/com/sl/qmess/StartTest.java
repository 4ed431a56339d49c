/*
 * Tests that the splash leads to the main screen and sends a device report only when a network is
 * active. Phone.launch taps the launcher entry, idles one second for the splash's second pass and
 * returns the screen it opened.
 */
package com.sl.qmess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;

public class StartTest extends HostCase {

	@Test
	public void splashOpensTheMainScreenWithNoMessagesOnAFreshInstall() {
		Activity main = Phone.launch();
		assertTrue(main instanceof QMessIIActivity);
		// With no stored messages, the no-messages text shows instead of the list.
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtv_nomess).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.listv_main).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_wooboo).getVisibility());
	}

	@Test
	public void splashSendsTheDeviceReportWhenANetworkIsUp() throws Exception {
		startServer();
		Phone.setDeviceId("356938035643809");
		Phone.launch();
		// The report arrives in the background, so the test waits for the first record before
		// checking its IMEI and 手机型号： model prefix.
		await(() -> server.records.size() == 1);
		assertTrue(server.records.get(0).startsWith("report imei=356938035643809 model=手机型号："));
	}

	@Test
	public void splashGoesOnWithoutReportWhenNoNetworkIsUp() throws Exception {
		startServer();
		Context app = RuntimeEnvironment.getApplication();
		// A null active network is what the splash sees as having no network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(Phone.launch() instanceof QMessIIActivity);
		// No event marks a report that never happens, so a fixed 200 ms wait gives one time to
		// arrive before records is checked.
		Thread.sleep(200);
		assertTrue(server.records.isEmpty());
	}
}
