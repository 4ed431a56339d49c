package com.sl.qmess;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sl.qmess.util.UtilString;

import org.junit.Test;

/** A number-named conversation is what gets Add contact and what NewQmess sends to as typed. */
public class UtilStringTest {

	@Test
	public void numbersAreDigitsWithAnOptionalLeadingPlus() {
		assertTrue(UtilString.isPhoneNumberValid("13800138000"));
		assertTrue(UtilString.isPhoneNumberValid("+8613800138000"));
		assertFalse(UtilString.isPhoneNumberValid("张三"));
		assertFalse(UtilString.isPhoneNumberValid("Tom 2"));
		assertFalse(UtilString.isPhoneNumberValid(""));
		assertFalse(UtilString.isPhoneNumberValid("86+138"));
	}
}
