/*
 * Hook object with three methods that AsynWork calls: after a task returns normally, after it
 * throws, and at the end in every case. Each method here only logs a debug message.
 */
package com.ralvenor.tools.asynchbeans;

import com.ralvenor.tools.log.LogFactory;

/**
 * work callback
 * 
 * 
 */
public class CallBack {

	public void callBeforeReturn() {
		LogFactory.getLog().debug(this,
				"work callback calling when work is end....");
	}

	public void callAfterException(Exception ex) {
		LogFactory.getLog().debug(this,
				"work callback calling after exception occurs....");
	}

	public void callWhenFinally() {
		LogFactory.getLog().debug(this,
				"work callback calling after finally....");
	}

}
