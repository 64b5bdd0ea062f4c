/*
 * Exports Echo through DubboProvider, calls it through DubboCustomer in the same JVM, and then
 * takes both down. Export has to come before initService. unexport runs in finally, so a failed
 * assertion does not leave the service exported.
 */
package com.ralvenor.dubbo;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Provider and customer read /dubbo-provider.xml and /dubbo-customer.xml (test resources); there is
 * no registry ("N/A"). The customer in this JVM is served by Dubbo's in-JVM exporter: a remote call
 * would go to this machine's network address, which Dubbo 2.6 puts in place of loopback.
 */
public class DubboTest {
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	public interface Echo {
		String echo(String text);
	}

	public static class EchoImpl implements Echo {
		@Override
		public String echo(String text) {
			// Appending the thread name gives a reply the test recognises by its prefix alone,
			// whichever thread served it.
			return text + "@" + Thread.currentThread().getName();
		}
	}

	@Test
	public void customerCallsExportedService() throws Exception {
		DubboProvider provider = DubboProvider.getInstance();
		assertTrue(provider.export());
		try {
			DubboCustomer customer = DubboCustomer.getInstance();
			assertTrue(customer.initService());
			assertTrue(customer.getService(Echo.class).echo("你好").startsWith("你好@"));
			// A type that has no configured service gives null rather than an exception.
			assertNull(customer.getService(Runnable.class));
			assertTrue(customer.desctoryService());
		} finally {
			assertTrue(provider.unexport());
		}
	}
}
