/*
 * Forces a garbage collection through Runtime.gc and reports heap figures taken right before and
 * after it, plus the time spent. The text is logged at info level and also returned.
 */
package com.ralvenor.util;

import com.ralvenor.tools.log.LogFactory;

public class SystemUtil {
	/**
	 * call system's gc thread,and show the statistics info.
	 * @return
	 */
	public static String gc(){
		long t= System.currentTimeMillis();
		Runtime run= Runtime.getRuntime();
		long max=run.maxMemory();
		long total=run.totalMemory();
		long free =run.freeMemory();
		// Usable memory is the unallocated headroom plus the free space in the current heap. For
		// example, max 512, total 128 and free 32 give 416.
		long usable=max-total+free;
		StringBuffer buf= new StringBuffer("\r\n***************************************************************************************************\r\n");
		buf.append("Before GC:max=[").append(max).append("];totle=[").append(total).append("];free=[").append(free).append("];usable=[").append(usable).append("]\r\n");
		run.gc();
		max=run.maxMemory();
		total=run.totalMemory();
		free =run.freeMemory();
		usable=max-total+free;
		buf.append("After GC:max=[").append(max).append("];totle=[").append(total).append("];free=[").append(free).append("];usable=[").append(usable).append("]\r\n");
		buf.append("System GC Eclipse [").append(System.currentTimeMillis()-t).append("] ms!\r\n");
		buf.append("***************************************************************************************************");
		String info= buf.toString();
		LogFactory.getLog().info(info);
		return info;
	}
}
