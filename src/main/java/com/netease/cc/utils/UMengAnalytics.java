/*
 * Forwards app start, lifecycle pauses and resumes, custom events and process kill to the Umeng
 * analytics SDK, logging most calls. init is expected before the others, using the app key and
 * channel read through DeviceUtils.
 */
package com.netease.cc.utils;

import android.content.Context;

import com.netease.cc.common.log.Log;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UMengAnalytics {

	/** init UMeng analytics */
	public static void init(Context ctx) {
		UMConfigure.init(ctx, DeviceUtils.getUmengAppKey(ctx), DeviceUtils.getChannel(ctx), UMConfigure.DEVICE_TYPE_PHONE, null);
		// A resume within 30 seconds of a pause continues the same analytics session.
		MobclickAgent.setSessionContinueMillis(30 * 1000);
		Log.info("UMeng", "[initUMeng]: " + ctx.getClass().getName(), false);
	}

	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
		Log.verbose("UMeng", "[onEvent]: " + eventId, false);
	}

	public static void onKillProcess(Context context) {
		MobclickAgent.onKillProcess(context);
	}

	public static void onPause(Context ctx) {
		MobclickAgent.onPause(ctx);
		Log.info("UMeng", "[onPause]: " + ctx.getClass().getName(), false);
	}

	public static void onResume(Context ctx) {
		MobclickAgent.onResume(ctx);
		Log.info("UMeng", "[onResume]: " + ctx.getClass().getName(), false);
	}

}
