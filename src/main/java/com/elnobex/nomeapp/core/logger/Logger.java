/*
 * Logging contract with six levels, each taking a message alone or a message plus a throwable.
 * LogcatWrapper implements it, and callers get instances from LoggerFactory.
 */
package com.elnobex.nomeapp.core.logger;

public interface Logger {

	public void verbose(String msg);

	public void verbose(String msg, Throwable throwable);

	public void debug(String msg);

	public void debug(String msg, Throwable throwable);

	public void info(String msg);

	public void info(String msg, Throwable throwable);

	public void warn(String msg);

	public void warn(String msg, Throwable throwable);

	public void error(String msg);

	public void error(String msg, Throwable throwable);

	/**
	 * Most severe level; LogcatWrapper maps it to Log.wtf.
	 */
	public void wtf(String msg);

	public void wtf(String msg, Throwable throwable);

}
