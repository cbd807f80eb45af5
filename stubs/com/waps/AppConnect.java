/*
 * Stand-in for the ad service's AppConnect (outside this project): it only keeps the colours
 * that the screen gives it, for MiniAdView to show.
 */
package com.waps;

import android.content.Context;

public class AppConnect {
	private static AppConnect instance;
	int adBackColor;
	int adForeColor;

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void setAdBackColor(int color) {
		adBackColor = color;
	}

	public void setAdForeColor(int color) {
		adForeColor = color;
	}
}
