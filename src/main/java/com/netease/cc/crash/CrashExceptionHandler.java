/*
 * Uncaught-exception handler that raises the crash-log flag in AppConfig and logs the throwable,
 * then passes it on to the earlier default handler.
 */
package com.netease.cc.crash;

import com.netease.cc.common.log.Log;
import com.netease.cclivetv.prefs.AppConfig;

public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashExceptionHandler instance = null;

	private CrashExceptionHandler() {
		instance = this;
		// Read once, when getInstance first builds the singleton; whichever default handler is in
		// place at that moment is the one chained to.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static CrashExceptionHandler getInstance() {
		if(instance == null) {
			instance = new CrashExceptionHandler();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		AppConfig.setCrashLogFlag(true);
		Log.exception("ERROR", ex, true);

		if (defaultHandler != null) {
			// 交给系统默认的异常处理器来处理
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
