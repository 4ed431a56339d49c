package com.sl.qmess.util;

/**
 * 表情: the two-character expression codes, code i drawn as image e00 + i.
 */
public class StaticFace {

	public static final String[] AllExp = {
			"/0", "/1", "/2", "/3", "/4", "/5", "/6", "/7", "/8", "/9",
			"/a", "/b", "/c", "/d", "/e", "/f", "/g", "/h", "/i", "/j",
			"/k", "/l", "/m", "/n", "/o", "/p", "/q", "/r", "/s", "/t",
			"/u", "/v", "/w", "/x", "/y", "/z", "/A", "/B", "/C"
	};
}
