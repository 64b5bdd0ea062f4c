/*
 * Collects every log4j event that reaches the logger it is attached to, so tests can search the
 * raw messages.
 */
package com.ralvenor.tools.log;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Test helper: keeps the events that reach a log4j logger.
 */
public class CapturingAppender extends AppenderSkeleton {
	public final List<LoggingEvent> events = new ArrayList<LoggingEvent>();

	public static CapturingAppender attach(Logger logger) {
		CapturingAppender appender = new CapturingAppender();
		logger.addAppender(appender);
		return appender;
	}

	/**
	 * Matches against the string form of the message object, so a null message is searched as
	 * "null".
	 */
	public synchronized boolean contains(String text) {
		for (LoggingEvent event : events)
			if (String.valueOf(event.getMessage()).contains(text))
				return true;
		return false;
	}

	@Override
	protected synchronized void append(LoggingEvent event) {
		events.add(event);
	}

	public void close() {
	}

	/**
	 * No layout is needed, because the events are kept and read unformatted.
	 */
	public boolean requiresLayout() {
		return false;
	}
}
