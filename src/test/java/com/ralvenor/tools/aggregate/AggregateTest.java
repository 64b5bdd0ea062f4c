/*
 * Tests AbstractAggregate's ring of time slots. put writes the current slot. get reads the current
 * slot, or failing that the one before it. A cleanup empties slots the clock has moved past, and
 * waits at least updateInterval between runs. ManualAggregate sets the current slot directly, so
 * each clock move can be stepped through by hand.
 */
package com.ralvenor.tools.aggregate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvenor.tools.aggregate.impl.MinAggregate;

import org.junit.Test;

public class AggregateTest {

	/** A ring of four slots whose clock the test sets. */
	static class ManualAggregate extends AbstractAggregate<String, Integer> {
		int slot;

		ManualAggregate(long updateInterval) {
			// Four slots, and updateInterval milliseconds between cleanups.
			super(4, updateInterval);
		}

		@Override
		protected int getCurrentContainer() {
			return slot;
		}
	}

	@Test
	public void putThenGetInTheCurrentMinute() {
		Aggregate<String, Integer> agg = new MinAggregate<String, Integer>();
		agg.put("orders", 3);
		agg.put("refunds", 1);
		agg.put("orders", 4);
		// The second put for orders replaces the first, so get gives 4; a key never put gives
		// null.
		assertEquals(Integer.valueOf(4), agg.get("orders"));
		assertEquals(Integer.valueOf(1), agg.get("refunds"));
		assertNull(agg.get("payments"));
	}

	@Test
	public void previousSlotIsReadUntilTheClockMovesOn() throws InterruptedException {
		ManualAggregate agg = new ManualAggregate(100L);
		agg.slot = 3;
		agg.put("k", 1);
		agg.slot = 0; // wraps: slot 3 is the previous one
		// Slot 0 is current and empty, so get falls back to slot 3, the one before it in the ring
		// of four.
		assertEquals(Integer.valueOf(1), agg.get("k"));
		agg.put("k", 2);
		assertEquals(Integer.valueOf(2), agg.get("k"));
		agg.slot = 1;
		// On slot 1, the 2 just put in slot 0 is now read as the previous slot's value.
		assertEquals(Integer.valueOf(2), agg.get("k"));
		Thread.sleep(150); // the cleanup runs again
		agg.slot = 2; // slot 0 is cleared now
		assertNull(agg.get("k"));
		agg.slot = 1;
		// Back on slot 1, its previous slot 0 has been cleared too, so nothing is left.
		assertNull(agg.get("k"));
	}

	@Test
	public void slotReachedAgainAfterARoundStartsEmpty() throws InterruptedException {
		ManualAggregate agg = new ManualAggregate(100L);
		agg.slot = 1;
		agg.put("k", 1);
		agg.slot = 2;
		assertEquals(Integer.valueOf(1), agg.get("k"));
		for (int slot : new int[] { 3, 0, 1 }) { // the clock comes round to slot 1 again
			agg.slot = slot;
			// Moving through 3, 0 and back to 1 must not bring back the value from slot 1's
			// earlier round.
			assertNull(agg.get("k"));
		}
		agg.put("k", 2);
		assertEquals(Integer.valueOf(2), agg.get("k"));
		Thread.sleep(350); // a round with no put or get: the clock is on slot 1 again
		assertNull(agg.get("k"));
		agg.put("k", 3);
		Thread.sleep(350); // as long, and the clock is on slot 2
		agg.slot = 2;
		assertNull("the previous slot is of an earlier round too", agg.get("k"));
	}

	@Test
	public void aCallerStillOnThePreviousSlotClearsNothing() {
		ManualAggregate agg = new ManualAggregate(60000L);
		agg.slot = 2;
		agg.put("a", 1);
		agg.slot = 3;
		agg.put("b", 2);
		agg.slot = 2; // read its slot just before the clock moved on to 3
		agg.put("c", 3);
		agg.slot = 3;
		// The put to slot 2 after slot 3 was current must clear neither slot, so both b and a
		// survive. The 60000 ms interval keeps the timed cleanup from running.
		assertEquals(Integer.valueOf(2), agg.get("b"));
		assertEquals(Integer.valueOf(1), agg.get("a"));
	}
}
