package com.bralaro.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler {

	/** The exception with its stack trace and causes, as text. */
	public static String obtainExceptionInfo(Throwable throwable) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		printWriter.close();
		return writer.toString();
	}
}
