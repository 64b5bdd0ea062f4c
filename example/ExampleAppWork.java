/*
 * Runs as the example application: starting, stopping and restarting only write a log line and
 * report success by returning true.
 */
package com.example;

import com.ralvenor.tools.applicatoion.GenericAppWork;
import com.ralvenor.tools.log.LogFactory;

/**
 * The application AppManager runs: start, stop and restart only log what they do.
 */
public class ExampleAppWork extends GenericAppWork {

	@Override
	protected boolean doStart() {
		LogFactory.getLog().info("example application started");
		return true;
	}

	@Override
	protected boolean doStop() {
		LogFactory.getLog().info("example application stopped");
		return true;
	}

	@Override
	protected boolean doRestart(String[] args) {
		// The restarted service's name is read from args[1], so args needs at least two elements
		// or this throws ArrayIndexOutOfBoundsException.
		LogFactory.getLog().info("example application restarted service [" + args[1] + "]");
		return true;
	}
}
