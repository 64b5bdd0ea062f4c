package com.ralvenor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class AccessUtilTest {

	@Test
	public void clientIps() {
		FakeRequest r = new FakeRequest();
		// With no forwarded header, getIp falls back to the fake's remote address.
		assertEquals("127.0.0.1", AccessUtil.getIp(r.request()));
		r.headers.put("X-Forwarded-For", "10.0.0.1, 10.0.0.2 ");
		HttpServletRequest req = r.request();
		// getIp hands back the header text as sent, trailing space included, while getLastIp takes
		// the last comma-separated entry with the space removed.
		assertEquals("10.0.0.1, 10.0.0.2 ", AccessUtil.getIp(req));
		assertEquals("10.0.0.2", AccessUtil.getLastIp(req));
	}

	@Test
	public void allowedIps() {
		Set<String> allowed = new HashSet<String>(Arrays.asList("127.0.0.1", "192.168.*"));
		assertTrue(AccessUtil.ipAllowed(new FakeRequest().request(), allowed));
		assertTrue(AccessUtil.ipAllowed("192.168.3.4", allowed));
		assertFalse(AccessUtil.ipAllowed("192.169.3.4", allowed));
		assertFalse(AccessUtil.ipAllowed("127.0.0.1", Collections.<String>emptySet()));
		// an allowed address named only in the forwarded-for header of a caller from elsewhere
		FakeRequest proxied = new FakeRequest();
		proxied.remoteAddr = "10.9.9.9";
		proxied.headers.put("X-Forwarded-For", "127.0.0.1");
		assertFalse(AccessUtil.ipAllowed(proxied.request(), allowed));
	}

	@Test
	public void referer() {
		FakeRequest r = new FakeRequest();
		// The fake always reports localhost as its server name; a missing Referer gives false, and
		// the host match must ignore case and allow a port.
		assertFalse(AccessUtil.ownerRequest(r.request()));
		r.headers.put("Referer", "https://LocalHost/app/page");
		assertTrue(AccessUtil.ownerRequest(r.request()));
		// fromServer with a list naming only other rejects a referer whose host is localhost.
		assertFalse(AccessUtil.fromServer(r.request(), new String[] { "other" }));
		// localhost appearing only in the path, or as the first label of a longer host name, must
		// not count as the same host.
		r.headers.put("Referer", "http://evil.example/localhost");
		assertFalse(AccessUtil.ownerRequest(r.request()));
		r.headers.put("Referer", "http://localhost.example.org/page");
		assertFalse(AccessUtil.ownerRequest(r.request()));
		r.headers.put("Referer", "http://localhost:8080");
		assertTrue(AccessUtil.ownerRequest(r.request()));
	}
}
