/*
 * Tests PageFragment reading the paging state and other fields from a request, then rendering a
 * form start with hidden fields and a navigation bar. The request is a proxy that answers only the
 * two parameter methods, so any other call on it fails the test with
 * UnsupportedOperationException.
 */
package com.ralvenor.tools.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class PageFragmentTest {

	/** A request that answers only getParameterNames and getParameterValues. */
	private static HttpServletRequest request(final Map<String, String[]> params) {
		// Parameter names are enumerated in the map's key order.
		return (HttpServletRequest) Proxy.newProxyInstance(PageFragmentTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("getParameterNames"))
							return Collections.enumeration(params.keySet());
						if (m.getName().equals("getParameterValues"))
							return params.get(args[0]);
						throw new UnsupportedOperationException(m.getName());
					}
				});
	}

	@Test
	public void lastPartialPageFromTheSubmittedForm() {
		Map<String, String[]> params = new LinkedHashMap<String, String[]>();
		params.put(Pager.PARAM_CUR_PAGE, new String[] { "3" });
		params.put(Pager.PARAM_PAGE_SIZE, new String[] { "10" });
		params.put(Pager.PARAM_TOTLE_SIZE, new String[] { "25" });
		// A parameter with two values, one holding & and one holding quotes, checks repeated
		// values and HTML escaping.
		params.put("q", new String[] { "a&b", "\"c\"" });
		PageFragment<String> page = new PageFragment<String>();
		page.encape(request(params));

		// Page 3 of size 10 starts at (3 - 1) * 10 + 1 = 21 and ends at min(3 * 10, 25) = 25,
		// which makes it a partial last page.
		assertEquals(21, page.getFromIndex());
		assertEquals(25, page.getEndIndex());
		// getParameter gives the first value, unescaped.
		assertEquals("a&b", page.getParameter("q"));

		String start = page.startTag();
		assertTrue(start, start.contains("name=\"curId\" value=\"3\""));
		assertTrue(start, start.contains("name=\"q\" value=\"a&amp;b\""));
		assertTrue(start, start.contains("name=\"q\" value=\"&quot;c&quot;\""));

		String end = page.endTag(null, "list.jsp", null);
		// 25 records at 10 per page make ceil(25 / 10) = 3 pages.
		assertTrue(end, end.contains("共[<strong>3</strong>]页/[<strong>25</strong>]条记录"));
		// on the last page "next" stays on page 3 and is disabled, "previous" goes to page 2
		assertTrue(end, end.contains("value=\"下一页\" onclick=\"goPage(this.form,'list.jsp',3,10,25)\"  disabled=\"true\""));
		assertTrue(end, end.contains("value=\"上一页\" onclick=\"goPage(this.form,'list.jsp',2,10,25)\"  />"));
	}

	@Test
	public void singlePageHasNoNavigation() {
		PageFragment<String> page = new PageFragment<String>();
		page.setCurId(1);
		page.setPageSize(10);
		page.setTotleSize(0);
		// With no records the end index is 0, yet the page count shown is 1 and no navigation
		// buttons are drawn.
		assertEquals(0, page.getEndIndex());
		String end = page.endTag(null, "list.jsp", null);
		assertTrue(end, end.contains("共[<strong>1</strong>]页"));
		assertTrue(end, !end.contains("首  页"));
	}
}
