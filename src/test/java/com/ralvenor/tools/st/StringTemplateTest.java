/*
 * Tests StringTemplate: $name$ placeholders, dotted names that read map entries, a ;null= default,
 * and the two ways of rendering. toString(false) keeps unset placeholders as written, while
 * toString() fills them with their default or with empty text.
 */
package com.ralvenor.tools.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class StringTemplateTest {

	@Test
	public void templateFilledWithValuesDefaultsAndGroup() {
		StringTemplate st = new StringTemplate("Dear $name$, $count;null=no$ new mail$s$ from $from.user$@$from.host$.");
		st.setAttribute("name", "Ann");
		Map<String, String> from = new HashMap<String, String>();
		from.put("user", "bob");
		from.put("host", "example.com");
		st.setAttribute("from", from);
		// not final: the unset "s" and the default of "count" stay as placeholders
		assertEquals("Dear Ann, $count;null=no$ new mail$s$ from bob@example.com.", st.toString(false));
		assertEquals("Dear Ann, no new mail from bob@example.com.", st.toString());

		st.setAttribute("count", "3");
		st.setAttribute("s", "s");
		assertEquals("Dear Ann, 3 new mails from bob@example.com.", st.toString());

		st.reset();
		// After reset every placeholder renders empty, the count one included, rather than showing
		// its default.
		assertEquals("Dear ,  new mail from @.", st.toString());
	}

	@Test
	public void adjacentPlaceholdersAndEmptyOrDollarValues() {
		StringTemplate st = new StringTemplate("[$a$$b$$c$]");
		assertEquals("[]", st.toString());
		st.setAttribute("a", "");
		st.setAttribute("b", "US$5");
		// An empty value counts as set, and a $ inside a value is not read as a placeholder mark.
		assertEquals("[US$5$c$]", st.toString(false));
		assertEquals("[US$5]", st.toString());

		st = new StringTemplate("$a$-$a$-$b$-$c$");
		st.setAttribute("a", "US$5");
		st.setAttribute("c", "x");
		assertEquals("US$5-US$5-$b$-x", st.toString(false));
		// A name that appears more than once gets the value at every place.
		assertEquals("US$5-US$5--x", st.toString());
	}

	@Test
	public void unknownNameIsRejected() {
		StringTemplate st = new StringTemplate("$a$");
		try {
			st.setAttribute("b", "x");
			fail();
		} catch (IllegalArgumentException e) {
			// Setting a name that is absent from the template throws with this message.
			assertEquals("param [b] not found in template", e.getMessage());
		}
	}
}
