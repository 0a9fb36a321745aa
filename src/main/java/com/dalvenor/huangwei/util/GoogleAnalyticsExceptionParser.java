/*
 * Builds a crash description from the API level, the thread name and the throwable's full printed
 * stack trace.
 */
package com.dalvenor.huangwei.util;

import android.os.Build;

import com.google.b.a.a.s;

import java.io.PrintWriter;
import java.io.StringWriter;

public class GoogleAnalyticsExceptionParser implements s {
	@Override
	public String getDescription(String thread, Throwable throwable) {
		String crashTrace ="";
		
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		throwable.printStackTrace(pw);
		String tmp = sw.getBuffer().toString();
		// Drops source positions such as "(Foo.java:42)"; frames like "(Unknown Source)" stay as
		// they are.
		crashTrace = tmp.replaceAll("\\(\\w+?\\.java:[0-9]*\\)", "");
		
		return "ApiLevel:["+Build.VERSION.SDK_INT+"] "+
			"Thread: " + thread
			+ ", Exception: " 
			+ crashTrace;
	}
}
