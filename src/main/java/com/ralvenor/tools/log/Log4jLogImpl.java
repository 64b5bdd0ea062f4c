/*
 * Adapts Log to a single log4j Logger. Plain messages go straight through. Sourced messages get a
 * "[source] " prefix built by source(). Throwable-only calls log the throwable's toString together
 * with its stack trace. Every call passes FQCN, so log4j can report the caller's location rather
 * than this adapter's.
 */
package com.ralvenor.tools.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Log over a log4j 1.2 logger of the same name ("ROOT" is log4j's root logger).
 */
public class Log4jLogImpl implements Log {
	/**
	 * log4j skips stack frames of this class name when it looks for the calling file and line;
	 * without it every event would show this adapter as its location.
	 */
	private static final String FQCN = Log4jLogImpl.class.getName();

	private final Logger logger;

	public Log4jLogImpl(String name) {
		this.logger = "ROOT".equals(name) ? Logger.getRootLogger() : Logger.getLogger(name);
	}

	/**
	 * Maps a source to a label: a String as it is, a Class by its name, any other object by its
	 * class name and null as "null"; for example, new Object() gives "java.lang.Object".
	 */
	private static String source(Object source) {
		if (source == null)
			return "null";
		if (source instanceof String)
			return (String) source;
		if (source instanceof Class)
			return ((Class<?>) source).getName();
		return source.getClass().getName();
	}

	private void log(Level level, Object source, String message) {
		logger.log(FQCN, level, "[" + source(source) + "] " + message, null);
	}

	private void log(Level level, Object source, Throwable t) {
		// The message is the throwable's toString, for example "[Foo] java.io.IOException: x", and
		// the throwable itself is also passed so its stack trace is printed.
		logger.log(FQCN, level, "[" + source(source) + "] " + t, t);
	}

	public void trace(String message, Throwable t) {
		logger.log(FQCN, Level.TRACE, message, t);
	}

	public void debug(String message) {
		logger.log(FQCN, Level.DEBUG, message, null);
	}

	public void debug(Object source, String message) {
		log(Level.DEBUG, source, message);
	}

	public void debug(Throwable t) {
		logger.log(FQCN, Level.DEBUG, t.toString(), t);
	}

	public void info(String message) {
		logger.log(FQCN, Level.INFO, message, null);
	}

	public void info(Object source, String message) {
		log(Level.INFO, source, message);
	}

	public void warn(String message) {
		logger.log(FQCN, Level.WARN, message, null);
	}

	public void warn(Object source, String message) {
		log(Level.WARN, source, message);
	}

	public void error(String message) {
		logger.log(FQCN, Level.ERROR, message, null);
	}

	public void error(Object source, String message) {
		log(Level.ERROR, source, message);
	}

	public void error(Throwable t) {
		logger.log(FQCN, Level.ERROR, t.toString(), t);
	}

	public void error(String message, Throwable t) {
		logger.log(FQCN, Level.ERROR, message, t);
	}

	public void error(Object source, Throwable t) {
		log(Level.ERROR, source, t);
	}

	public void fatal(String message) {
		logger.log(FQCN, Level.FATAL, message, null);
	}

	public void fatal(Object source, String message) {
		log(Level.FATAL, source, message);
	}

	public void fatal(Throwable t) {
		logger.log(FQCN, Level.FATAL, t.toString(), t);
	}

	public void fatal(String message, Throwable t) {
		logger.log(FQCN, Level.FATAL, message, t);
	}
}
