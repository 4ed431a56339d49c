package com.sl.qmess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.Phone;

public class ServerTest extends HostCase {

	private static Activity fromMenu(int entry) {
		Activity main = Phone.launch();
		click(main, R.id.imgv_menu);
		click(popup(entry));
		return Phone.follow();
	}

	private static String shown(Activity screen) {
		return ((TextView) screen.findViewById(R.id.txtv_content)).getText().toString();
	}

	private static String stubText(String name) throws Exception {
		// Reads the same file the server answers from, resolved against the working directory and
		// trimmed as the server trims, so it equals the shown text.
		return new String(Files.readAllBytes(Paths.get("stubs/server", name)), "UTF-8").trim();
	}

	/**
	 * Opens the screen from the title menu with the server up, then down: its title, the
	 * server's text, then the saved copy. Returns the offline screen.
	 */
	private Activity showsTextThenSavedCopy(int entry, int title, String file) throws Exception {
		startServer();
		Activity online = fromMenu(entry);
		assertEquals(online.getString(title), ((TextView) online.findViewById(R.id.txtv_title)).getText());
		await(() -> online.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
		assertEquals(stubText(file), shown(online));

		// Once the server is stopped, the text can only come from what the first opening saved.
		server.stop();
		Activity offline = fromMenu(entry);
		await(() -> offline.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
		assertEquals(stubText(file), shown(offline));
		return offline;
	}

	@Test
	public void helpShowsTheServersTextAndItsSavedCopyWhenTheServerIsDown() throws Exception {
		Activity help = showsTextThenSavedCopy(R.id.txtv_help, R.string.title_help, "help.txt");
		click(help, R.id.imgv_back);
		assertTrue(help.isFinishing());
	}

	@Test
	public void aboutShowsItsOwnTitleAndTextAndItsSavedCopyWhenTheServerIsDown() throws Exception {
		// The about entry must open the About activity, not merely a screen with the help layout.
		assertTrue(showsTextThenSavedCopy(R.id.txtv_about, R.string.title_about, "about.txt") instanceof About);
	}

	@Test
	public void feedbackIsRecordedWithTheImeiThenTheScreenCloses() throws Exception {
		startServer();
		Phone.setDeviceId("356938035643809");
		Activity feedback = fromMenu(R.id.txtv_connetAuthor);
		click(feedback, R.id.btn_commit);
		// An empty feedback is refused with a local toast before anything is posted.
		assertEquals("请输入意见反馈的内容!", ShadowToast.getTextOfLatestToast());

		((TextView) feedback.findViewById(R.id.edit_yijian)).setText("希望支持彩信");
		click(feedback, R.id.btn_commit);
		await(feedback::isFinishing);
		String line = "feedback imei=356938035643809 text=希望支持彩信";
		assertTrue(server.records.contains(line));
		// The server's info reply echoes the recorded line, and the app shows it as the toast.
		assertEquals("已收到: " + line, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackShowsTheErrorWhenTheServerIsDown() throws Exception {
		startServer();
		// Starting and then stopping the server leaves an address with nothing listening, so the
		// post fails to connect.
		server.stop();
		Activity feedback = fromMenu(R.id.txtv_connetAuthor);
		((TextView) feedback.findViewById(R.id.edit_yijian)).setText("hello");
		click(feedback, R.id.btn_commit);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络连接失败"));
		// On failure the screen stays open, so the typed feedback is not lost.
		assertFalse(feedback.isFinishing());
	}
}
