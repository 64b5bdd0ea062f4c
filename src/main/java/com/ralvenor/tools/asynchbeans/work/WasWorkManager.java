/*
 * Hands each task to a container-managed asynchbeans WorkManager, found by a JNDI lookup of the
 * name in the initialContext setting.
 */
package com.ralvenor.tools.asynchbeans.work;

import com.ibm.websphere.asynchbeans.Work;
import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.tools.asynchbeans.CallBack;
import com.ralvenor.tools.asynchbeans.WorkManager;
import com.ralvenor.tools.log.LogFactory;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * use WAS WorkManager start work
 * 
 * 
 */
public class WasWorkManager extends WorkManager {

	private com.ibm.websphere.asynchbeans.WorkManager workManager;
	
	private boolean initial;

	@Override
	public synchronized void init(Factory factory) {
		try {
			if (initial)
				return;
			// The flag is set before the lookup, so later init calls return early whether or not
			// the lookup succeeded.
			initial = true;
			InitialContext ic = new InitialContext();
			workManager = (com.ibm.websphere.asynchbeans.WorkManager) ic
					.lookup(factory.getString("initialContext"));
		} catch (NamingException e) {
			LogFactory.getLog().fatal(e);
		}
	}

	@Override
	public boolean startWork(final Runnable work, final CallBack callback) {
		// Adapts the Runnable to the container's Work interface. The AsynWork wrapper is built
		// with the adapter, so the callbacks run inside the Work's run.
		Work realWork = new Work() {
            private Runnable waswork;
            
            {
            	//to process finally/Exception
            	waswork = new AsynWork(work,callback);
            }

            // Clears the current thread's interrupt status and drops the wrapped task.
            public void release() {
                Thread.interrupted();
                waswork = null;
            }

            public void run() {
            	waswork.run();
            }
		};

		try {
			workManager.startWork(realWork);
		} catch (Exception e) {
			// Any failure from the container is rethrown unchecked with only its message, so
			// callers get an exception rather than a false return.
			throw new RuntimeException(e.getMessage());
		}

		return true;
	}

	@Override
	public void shutdown() {
	}
	
	@Override
	public String toString(){
		return "WasWorkManager";
	}

}
