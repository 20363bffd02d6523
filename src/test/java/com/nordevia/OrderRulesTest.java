package com.nordevia;

import com.nordevia.util.UIUtils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that taking, serving, reassigning and settling orders rest on (times yyyyMMddHHmmss). */
public class OrderRulesTest {

	private static long at(String time) throws Exception {
		return new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime();
	}

	@Test
	public void timeRules() throws Exception {
		// two orders of one driver at least 2 hours apart, either way round
		assertFalse(UIUtils.judageTime("20240305100000", "20240305115959"));
		assertFalse(UIUtils.judageTime("20240305115959", "20240305100000"));
		assertTrue(UIUtils.judageTime("20240305100000", "20240305120000"));
		// reassignment until 2 hours before the use time
		assertTrue(UIUtils.judageTwoTime("20240305120000", at("20240305100000")));
		assertFalse(UIUtils.judageTwoTime("20240305120000", at("20240305100001")));
		// completing from 30 minutes after the use time
		assertFalse(UIUtils.judgeCompleteOrderTime("20240305120000", at("20240305122959")));
		assertTrue(UIUtils.judgeCompleteOrderTime("20240305120000", at("20240305123000")));
		// use time passed
		assertTrue(UIUtils.judageTime3("20240305120000", "20240305115959"));
		assertFalse(UIUtils.judageTime3("20240305120000", "20240305120001"));
		// use time before the day after tomorrow (given tomorrow's time)
		assertTrue(UIUtils.judageTimeTommrow("20240306100000", "20240306235959"));
		assertTrue(UIUtils.judageTimeTommrow("20240306100000", "20240305080000"));
		assertFalse(UIUtils.judageTimeTommrow("20240306100000", "20240307000000"));
		// a pushed id not yet stored
		assertTrue(UIUtils.juadgeOrder("O2", Arrays.asList("O1", "O3")));
		assertFalse(UIUtils.juadgeOrder("O3", Arrays.asList("O1", "O3")));
	}

	@Test
	public void priceAndLength() {
		assertEquals("128.00 99.50 -20.00 0.00", UIUtils.getPrice("128") + " " + UIUtils.getPrice("99.5") + " "
				+ UIUtils.getPrice("-20") + " " + UIUtils.getPrice("abc"));
		assertEquals("32.5 20.3 0.0", UIUtils.getLength("32500") + " " + UIUtils.getLength("20270") + " " + UIUtils.getLength("0"));
	}
}
