/*
 * Runs the echo, broken and chain services configured for the test, mostly through
 * ServiceManager.processService. Msg is the message type: filters and the service append their
 * names to its trace parameter, and listeners record each hook on it. The semaphore lets a test
 * wait until the hooks have run, and the list is synchronized because hooks may come from other
 * threads. The tests cover filter order, a prev filter that stops the chain, a filter whose init
 * throws, unknown services, and FilterChainFacade used on its own.
 */
package com.ralvenor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.exception.BaseException;
import com.ralvenor.service.filter.FilterChain;
import com.ralvenor.service.filter.PostFilter;
import com.ralvenor.service.filter.PrevFilter;
import com.ralvenor.service.listener.Listener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Services from test-framework.xml run through ServiceManager: filters in order around the
 * service, listeners on their hooks, and the error paths.
 */
public class ServiceManagerTest {

	/** Request and response: "k=v&k=v" parameters; the filters' trace and the listeners' hooks. */
	public static class Msg extends Message {
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		final Semaphore hooks = new Semaphore(0);

		public void encape(String message) {
			for (String kv : message.split("&")) {
				// The split limit of 2 keeps any further = inside the value. A pair with no = gets
				// an empty value.
				String[] p = kv.split("=", 2);
				setParameter(p[0], p.length > 1 ? p[1] : "");
			}
		}

		public void copy(Request req) {
			// Only name is carried over from the request, which is why the stopped request's
			// response still has name Bob.
			setParameter("name", req.getParameter("name"));
		}

		void mark(String step) {
			String trace = getParameter("trace");
			// Each step appends its name and a semicolon, so the trace reads in the order the
			// steps ran, e.g. guard;stamp;service;seal;.
			setParameter("trace", (trace == null ? "" : trace) + step + ";");
		}

		List<String> awaitHooks(int n) throws InterruptedException {
			// Waits up to 5 seconds for n hook calls. The copy is sorted because hooks may arrive
			// in any order.
			assertTrue(hooks.tryAcquire(n, 5, TimeUnit.SECONDS));
			List<String> list = new ArrayList<String>(heard);
			Collections.sort(list);
			return list;
		}
	}

	public static class Echo implements Service {
		private String greeting;

		public void init(Factory factory) {
			// The greeting comes from the service's settings, falling back to hi. The echo test
			// expects hello, so its configuration has to set it.
			greeting = factory.getString("greeting", "hi");
		}

		public void service(Request req, Response resp) {
			((Msg) resp).mark("service");
			resp.setRespCode("00");
			resp.setRespInfo(greeting + " " + req.getParameter("name"));
		}
	}

	/** Lets only requests with a user through. */
	public static class Guard implements PrevFilter {
		public void init(Factory factory) {
		}

		public void doFilter(Request req, Response resp, FilterChain chain) {
			((Msg) resp).mark("guard");
			// With no user parameter it sets E1 and returns without calling chain.doFilter. The
			// later filters and the service then never run.
			if (req.getParameter("user") == null) {
				resp.setRespCode("E1");
				return;
			}
			chain.doFilter(req, resp);
		}
	}

	public static class Stamp implements PrevFilter {
		public void init(Factory factory) {
		}

		public void doFilter(Request req, Response resp, FilterChain chain) {
			((Msg) resp).mark("stamp");
			chain.doFilter(req, resp);
		}
	}

	public static class Seal implements PostFilter {
		public void init(Factory factory) {
		}

		public void doFilter(Request req, Response resp, FilterChain chain) {
			((Msg) resp).mark("seal");
			chain.doFilter(req, resp);
		}
	}

	public static class Broken implements PrevFilter {
		public void init(Factory factory) throws BaseException {
			// init always throws, so processService has to cope with a filter that cannot start.
			throw new BaseException("T01", "no settings");
		}

		public void doFilter(Request req, Response resp, FilterChain chain) {
			fail("init failed, doFilter must not run");
		}
	}

	/** Records hook@node:name on the response it is given. */
	public static class Watch implements Listener {
		private Factory factory;

		public void init(Factory factory) {
			this.factory = factory;
		}

		private void heard(String hook, Request req, Response resp) {
			Msg msg = (Msg) resp;
			// factory.getName gives the node this listener was set up for, so entries read like
			// walk@echo:Ann.
			msg.heard.add(hook + "@" + factory.getName() + ":" + req.getParameter("name"));
			// One permit per hook lets awaitHooks count the calls.
			msg.hooks.release();
		}

		public void doWalk(Request req, Response resp) {
			heard("walk", req, resp);
		}

		public void doBeforeService(Request req, Response resp) {
			heard("before", req, resp);
		}

		public void doAfterService(Request req, Response resp) {
			heard("after", req, resp);
		}
	}

	@Test(timeout = 10000)
	public void serviceRunsBetweenFiltersWithListeners() throws Exception {
		Msg resp = (Msg) ServiceManager.processService("echo", "name=Ann&user=u1");
		// Prev filters run in their configured order, then the service, then the post filter.
		assertEquals("guard;stamp;service;seal;", resp.getParameter("trace"));
		assertEquals("00", resp.getRespCode());
		assertEquals("hello Ann", resp.getRespInfo());
		// All three hooks fire for a request that reaches the service. Sorting puts after first.
		assertEquals(Arrays.asList("after@echo:Ann", "before@echo:Ann", "walk@echo:Ann"), resp.awaitHooks(3));
	}

	@Test(timeout = 10000)
	public void prevFilterThatStopsSkipsServiceAndPostFilters() throws Exception {
		Msg resp = (Msg) ServiceManager.processService("echo", "name=Bob");
		assertEquals("guard;", resp.getParameter("trace"));
		assertEquals("E1", resp.getRespCode());
		assertEquals("Bob", resp.getParameter("name"));
		// Only walk fires when a prev filter stops the request; before and after need the service
		// to be reached.
		assertEquals(Arrays.asList("walk@echo:Bob"), resp.awaitHooks(1));
	}

	@Test
	public void filterInitErrorIsLoggedAndResponseReturned() throws Exception {
		// The init error is not thrown to the caller. A response still comes back, with no trace
		// and no response code, since no filter or service ran.
		Msg resp = (Msg) ServiceManager.processService("broken", "name=Cy");
		assertNull(resp.getParameter("trace"));
		assertNull(resp.getRespCode());
	}

	@Test
	public void missingNodeOrBeanFailsWithS16() {
		// nope names a missing node and no-service a node without a service bean. Both fail with
		// S16 quoting the id.
		for (String id : new String[] { "nope", "no-service" }) {
			try {
				ServiceManager.processService(id, "name=Dee");
				fail(id);
			} catch (BaseException e) {
				assertTrue(e.toString(), e.toString().contains("[S16] Service [" + id + "]"));
			}
		}
	}

	@Test(timeout = 10000)
	public void filterChainFacadeRunsPlainFilters() throws Exception {
		FilterChainFacade facade = new FilterChainFacade();
		// The facade is set up directly from the chain item's settings, without ServiceManager.
		facade.init(SystemConfigFactory.getItemFactory(Service.class.getName(), "chain"));
		Msg msg = new Msg();
		msg.encape("name=Eve");
		// The same Msg is passed as request and response, so the trace and the hooks can both be
		// read from it.
		facade.service(msg, msg);
		assertEquals("stamp;seal;", msg.getParameter("trace"));
		// Here only after and walk fire, not before.
		assertEquals(Arrays.asList("after@chain:Eve", "walk@chain:Eve"), msg.awaitHooks(2));
	}
}
