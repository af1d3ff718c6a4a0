/*
 * Gates ads behind a VIP flag kept both in memory and in LocalData under SHOW_ADS. init must run
 * before showRndPopAds for a saved flag to take effect, and setVIP updates both copies.
 */
package com.seldato.iview.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.waps.AppConnect;

import java.util.Random;

public class AdsUtils {
	private static boolean mIsVIP = false;
	private static Random random = new Random();

	public static void init() {
		mIsVIP = LocalData.getBoolean(LocalData.SHOW_ADS, false);
	}

	public static void showRndPopAds(Context context) {
		// nextInt(10) yields 0 to 9, so only 0 and 1 pass, giving roughly a 20% chance per call
		// for non-VIP users.
		if (!mIsVIP && random.nextInt(10) < 2) {
			AppConnect.getInstance(context).showPopAd(context);
		}
	}

	public static void setVIP(boolean vip) {
		mIsVIP = vip;
		LocalData.put(LocalData.SHOW_ADS, vip);
	}

	public static boolean isVIP() {
		return mIsVIP;
	}

	public static void addAds(Activity activity) {
		LinearLayout adlayout = new LinearLayout(activity);
		adlayout.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Pins the bar to the bottom; this rule only takes effect if the root view is a
		// RelativeLayout.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// addContentView would put the bar in the content frame, where the rule does not apply.
		((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).addView(adlayout, layoutParams);
		AppConnect.getInstance(activity).showBannerAd(activity, adlayout);
	}
}
