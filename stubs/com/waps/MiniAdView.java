/*
 * Stand-in for the ad service's MiniAdView (outside this project): DisplayAd puts one plain
 * text line in the given layout, in the colours set on AppConnect. Nothing is fetched.
 */
package com.waps;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MiniAdView {
	private final Context context;
	private final LinearLayout layout;

	public MiniAdView(Context context, LinearLayout layout) {
		this.context = context;
		this.layout = layout;
	}

	public void DisplayAd(int seconds) {
		AppConnect connect = AppConnect.getInstance(context);
		TextView ad = new TextView(context);
		ad.setText("广告");
		ad.setBackgroundColor(connect.adBackColor);
		ad.setTextColor(connect.adForeColor);
		layout.addView(ad);
	}
}
