package com.sl.qmess.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具
 */
public class UtilString {

	/** A number as senders are stored: digits, maybe after a leading +. A name is not one. */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		return phoneNumber != null && phoneNumber.matches("\\+?\\d+");
	}

	/** The time text shown in the lists, e.g. "2012-05-01 08:30". */
	public static String getStringfromDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}
}
