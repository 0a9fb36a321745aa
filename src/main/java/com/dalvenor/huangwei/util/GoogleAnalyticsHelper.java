package com.dalvenor.huangwei.util;

import android.app.Activity;
import android.content.Context;

import com.google.b.a.a.au;
import com.google.b.a.a.p;
import com.google.b.a.a.t;
import com.google.b.a.a.w;

public class GoogleAnalyticsHelper {
	/**
	 * Set by init and read by every other method, so init must run first.
	 */
	private static Context context;

	/**
	 * Takes the current default uncaught-exception handler and passes it to the new one, so a
	 * second call would hand over the handler from the first.
	 */
	public static void init(Context appContext) {
		context = appContext;

		// Create the Ga UncaughtExceptionHandler, wrapping the
		// default UncaughtExceptionHandler.
		t myHandler = new t(p.a(context), w.a(),
				Thread.getDefaultUncaughtExceptionHandler(), context);

		// Create an Exception Parser that includes a description of the current
		// thread.
		GoogleAnalyticsExceptionParser myParser = new GoogleAnalyticsExceptionParser();
		myHandler.a(myParser);
		// Set myHandler to be the default uncaught exception handler.
		Thread.setDefaultUncaughtExceptionHandler(myHandler);

	}

	public static void activityStart(Activity act) {
		p.a(context).a(act);
	}

	public static void activityStop(Activity act) {
		p.a(context).b(act);
	}

	public static void reportEvent(String category, String action,
			String label, Long value) {
		p.a(context).a(
				au.a(category, action, label, value).a());
	}

	public static void reportException(String exce, boolean isFatal) {
		p.a(context).a(
				au.a(exce, isFatal).a());
	}

}
