/*
 * Wraps a task so an optional CallBack learns how it ended: callBeforeReturn after a normal
 * return, callAfterException after a logged Exception, and callWhenFinally in every case.
 */
package com.ralvenor.tools.asynchbeans.work;

import com.ralvenor.tools.asynchbeans.CallBack;
import com.ralvenor.tools.log.LogFactory;

/**
 * wrapper work make work can call through callback after work executing.
 * 
 * 
 */
final public class AsynWork implements Runnable {

	private Runnable runnable;

	private CallBack callback;

	public AsynWork(Runnable runnable, CallBack callBack) {
		this.runnable = runnable;
		this.callback = callBack;
	}

	@Override
	public void run() {
		try {
			runnable.run();

			// This call sits inside the try, so an Exception thrown by callBeforeReturn also
			// reaches callAfterException.
			if (callback != null)
				callback.callBeforeReturn();
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
			if (callback != null)
				callback.callAfterException(e);
		} finally {
			if (callback != null)
				callback.callWhenFinally();
		}
	}

}
