/*
 * Checks where expressions and glyphs are drawn, for a received chat bubble and for the compose
 * input. Each test renders the view into a 60-pixel-tall bitmap and samples the centre of a
 * character cell. Cells are FontSize wide, and the first starts at x = 10.
 */
package com.sl.qmess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sl.qmess.control.SmsEditText;
import com.sl.qmess.control.SmsTextView;
import com.sl.qmess.util.MySharedPreferences;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import standin.Phone;

/** "/0" is the first expression code, 啊 and 爱 are the 3rd and 4th characters of the glyph list. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceDrawTest extends HostCase {
	/**
	 * The colours the tests expect at the centre of a cell holding an expression or a glyph.
	 */
	private static final int EXPRESSION = 0xFFFFC107, GLYPH = 0xFF7B1FA2;

	private static Bitmap picture(View view) {
		// Uses the view's laid-out width, so the view must already be measured with a width above
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), 60, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static View bubbleText() {
		// With recognition on, "/0/0啊" fills cell 0 and cell 1 with the same expression and puts
		// the glyph in cell 2.
		Phone.receiveSms("10086", "/0/0啊");
		ListView list = (ListView) Phone.launch().findViewById(R.id.listv_main);
		// Tapping row 0 opens the chat; follow returns that started screen.
		list.performItemClick(null, 0, 0);
		LinearLayout bubbles = (LinearLayout) Phone.follow().findViewById(R.id.layout_detail_list);
		return bubbles.getChildAt(0).findViewById(R.id.txtv_content);
	}

	@Test
	public void aBubbleDrawsEachExpressionAndTheGlyphInTheirCells() {
		View text = bubbleText();
		Bitmap bubble = picture(text);
		// top is 13, so the sampled row is 13 + cell / 2, midway down the first line.
		int cell = SmsTextView.FontSize, top = 18 - 5;
		assertEquals(EXPRESSION, bubble.getPixel(10 + cell / 2, top + cell / 2));
		assertEquals("the repeated expression", EXPRESSION, bubble.getPixel(10 + cell + cell / 2, top + cell / 2));
		assertEquals(GLYPH, bubble.getPixel(10 + 2 * cell + cell / 2, top + cell / 2));

		// Runs the posted layout work and draws again; a bubble that already has its height must
		// not ask for another layout.
		shadowOf(Looper.getMainLooper()).idle();
		picture(text);
		assertFalse("a bubble at its height asks for no new layout", text.isLayoutRequested());
	}

	@Test
	public void withRecognitionOffTheCodeIsText() {
		View text = bubbleText();
		// Set after the bubble is built, so the test expects the drawing to read the switch each
		// time it draws.
		MySharedPreferences.putBoolean("isNoYuYi", true);
		Bitmap bubble = picture(text);
		int cell = SmsTextView.FontSize, top = 18 - 5;
		assertNotEquals(EXPRESSION, bubble.getPixel(10 + cell / 2, top + cell / 2));
		// As plain text, "/0/0" takes four cells, so the glyph moves from cell 2 to cell 4.
		assertEquals(GLYPH, bubble.getPixel(10 + 4 * cell + cell / 2, top + cell / 2));
	}

	@Test
	public void theInputDrawsTheExpressionAndTheGlyphInTheirCells() {
		click(Phone.launch(), R.id.imgv_new);
		Activity compose = Phone.follow();
		EditText input = (EditText) compose.findViewById(R.id.edit_inputContent);
		input.setText("爱/0");
		input.requestFocus();
		// Puts the cursor after 爱, at index 1, between the glyph and the expression.
		input.setSelection(1);
		Bitmap picture = picture(input);
		// The input's first line sits lower than the bubble's: top is cell / 2 + 7.
		int cell = SmsEditText.FontSize, top = cell / 2 + 12 - 5;
		assertEquals(GLYPH, picture.getPixel(10 + cell / 2, top + cell / 2));
		assertEquals(EXPRESSION, picture.getPixel(10 + cell + cell / 2, top + cell / 2));
		// x = cell + 8 is 2 pixels left of the second cell's start (10 + cell), where the cursor
		// line is expected.
		int cursor = picture.getPixel(cell + 6 + 2, top + cell / 2);
		assertTrue("the red cursor stands before the expression", Color.red(cursor) > 0xC0 && Color.blue(cursor) < 0x80);
	}
}
