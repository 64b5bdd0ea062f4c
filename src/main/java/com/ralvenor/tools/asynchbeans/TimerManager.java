/*
 * Adds nothing to java.util.Timer beyond choosing its daemon constructor; scheduling, cancelling
 * and purging are all Timer's own.
 */
package com.ralvenor.tools.asynchbeans;

import java.util.Timer;

/**
 * Runs timer tasks on one daemon thread, so a pending timer never keeps the JVM alive.
 */
public class TimerManager extends Timer {

	public TimerManager() {
		super(true);
	}
}
