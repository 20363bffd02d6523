/*
 * Pins down which phone numbers, names and ID card numbers UIUtils accepts, using strings that
 * must pass or fail; assertFalse reports the failing string.
 */
package com.nordevia;

import com.nordevia.util.UIUtils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The checks registration and login rest on. */
public class RulesTest {

	@Test
	public void phoneNameAndIdCardRules() {
		assertTrue(UIUtils.checkNumber("13800138000") && UIUtils.checkNumber("19912345678"));
		// Rejected: ten or twelve digits, a first digit other than 1, a second digit of 2, a
		// letter, and empty.
		for (String bad : new String[] {"1380013800", "138001380001", "23800138000", "12800138000", "1380013800a", ""}) {
			assertFalse(bad, UIUtils.checkNumber(bad));
		}
		assertTrue(UIUtils.checkName("王小明") && UIUtils.checkName("阿卜杜·热合曼") && UIUtils.checkName("John Smith"));
		for (String bad : new String[] {"张", "张3", "王 明", "", "1234"}) {
			assertFalse(bad, UIUtils.checkName(bad));
		}
		assertTrue(UIUtils.checkCardId("110101900101123") && UIUtils.checkCardId("11010119900101123X")
				&& UIUtils.checkCardId("110101199001011234"));
		// Fifteen or eighteen characters pass, and eighteen may end in X; lengths 14, 16 and 19, a
		// final Y, and empty all fail.
		for (String bad : new String[] {"11010190010112", "1101011990010112", "11010119900101123Y", "1101011990010112345", ""}) {
			assertFalse(bad, UIUtils.checkCardId(bad));
		}
	}
}
