/*
 * Declares the logging calls the rest of the code uses and leaves the backend to an implementation
 * such as Log4jLogImpl. Levels run from trace to fatal. Only trace, error and fatal accept a
 * message together with a Throwable, and debug, error and fatal also accept a Throwable alone.
 */
package com.ralvenor.tools.log;

/**
 * The logging interface handed out by LogFactory. In the two-argument forms the first argument
 * names the source: an object, a class or a name.
 */
public interface Log {
	void trace(String message, Throwable t);

	void debug(String message);

	void debug(Object source, String message);

	void debug(Throwable t);

	void info(String message);

	void info(Object source, String message);

	void warn(String message);

	void warn(Object source, String message);

	void error(String message);

	void error(Object source, String message);

	void error(Throwable t);

	void error(String message, Throwable t);

	void error(Object source, Throwable t);

	void fatal(String message);

	void fatal(Object source, String message);

	void fatal(Throwable t);

	void fatal(String message, Throwable t);
}
