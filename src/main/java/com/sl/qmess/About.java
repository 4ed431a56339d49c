package com.sl.qmess;

/**
 * The About screen: Help's screen with its own title, text and saved copy ({"action":5}, the
 * reply's "about").
 */
public class About extends Help {

	public About() {
		action = 5;
		key = "about";
		title = R.string.title_about;
	}
}
