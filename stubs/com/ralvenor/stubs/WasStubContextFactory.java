package com.ralvenor.stubs;

import com.ibm.websphere.asynchbeans.Work;
import com.ibm.websphere.asynchbeans.WorkManager;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for WebSphere's JNDI, not part of the library (left out of the jar). Selected with
 * java.naming.factory.initial=com.ralvenor.stubs.WasStubContextFactory; every lookup returns a
 * com.ibm.websphere.asynchbeans.WorkManager stand-in that runs each Work on a new thread.
 */
public class WasStubContextFactory implements InitialContextFactory {

	private static final WorkManager WORK_MANAGER = new WorkManager() {
		public void startWork(Work work) {
			new Thread(work).start();
		}
	};

	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		return new StubContext();
	}

	/**
	 * Answers lookups only.
	 */
	private static class StubContext extends InitialContext {
		StubContext() throws NamingException {
			super(true);
		}

		/**
		 * Any name returns the shared WorkManager, unlike a standard InitialContext, which throws
		 * NamingException for an unbound name.
		 */
		@Override
		public Object lookup(String name) {
			return WORK_MANAGER;
		}

		@Override
		public Object lookup(Name name) {
			return WORK_MANAGER;
		}
	}
}
