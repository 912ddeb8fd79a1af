/*
 * Stand-in for the old ad SDK's banner size (ads are not rebuilt here): only the BANNER
 * constant that the app names, 320 by 50 dp.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
