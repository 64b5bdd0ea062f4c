/*
 * Checks two helpers by their visible behaviour: SegmentBuilder joining fields by index, and
 * ReloadFactory keeping a query result until its interval has passed.
 */
package com.ralvenor.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvenor.tools.ReloadFactory;
import com.ralvenor.tools.SegmentBuilder;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/**
 * SegmentBuilder joins fields by index; ReloadFactory queries again once its interval passed.
 */
public class SegmentReloadTest {

	@Test
	public void segmentsJoinInIndexOrderAndRefuseGaps() {
		SegmentBuilder<String> b = new SegmentBuilder<String>();
		b.join(1, "B");
		b.join(0, "A");
		// The test expects a null at index 3, past the unfilled index 2, to still validate and
		// print "AB"; adding index 4 afterwards makes the gap count.
		b.join(3, null);
		assertTrue(b.validate());
		assertEquals("AB", b.toString());
		b.join(4, "E");
		assertFalse(b.validate());
		assertNull(b.toString());
	}

	static class Counter extends ReloadFactory<String, Integer> {
		int queries;

		Counter(int interval) {
			super(interval);
		}

		protected Map<String, Integer> doQuery() {
			// Each real query returns the next count, so the value seen tells how many times
			// doQuery ran.
			return Collections.singletonMap("n", ++queries);
		}
	}

	@Test
	public void reloadsOnlyAfterTheInterval() throws Exception {
		Counter slow = new Counter(60000);
		assertEquals(Integer.valueOf(1), slow.get("n"));
		assertEquals(Integer.valueOf(1), slow.get("n"));
		Counter eager = new Counter(0);
		eager.get("n");
		// With interval 0 the second get queries again and sees 2, while the 60000 ms counter
		// keeps its first result.
		assertEquals(Integer.valueOf(2), eager.get("n"));
	}
}
