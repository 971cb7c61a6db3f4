/*
 * Gson fills these public fields by name: the A/B test group and its number.
 */
package com.uwan.game.lf2;

/**
 * The remote JSON settings, read by PlatformUtility.parseJsonData with Gson.
 */
public class LF2JsonData {
	public ABTesting abTesting;

	public static class ABTesting {
		public String testGroup;
		public int randomPositiveNumber;
	}
}
