/*
 * Declares a reload hook alongside a RELOAD_INTERVAL constant fixed at zero.
 */
package com.ralvenor.tools;

public interface MemoryUpdateInf {
	static final long RELOAD_INTERVAL = 0;

	void reload();
}
