/*
 * Declares two EntityID subclasses with static constants and checks how registration, brother
 * lookup, equality and ordering behave for them.
 */
package com.ralvenor.common.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Enumerated ids: registered instances of one subclass are its brothers; equality needs the same
 * class and id.
 */
public class EnumIDTest {

	static class TransType extends EntityID {
		static final TransType PAY = new TransType("01", "Pay");
		static final TransType REFUND = new TransType("02", "Refund");
		/**
		 * Reuses id "01", so equals can be checked across two distinct objects; the expected
		 * brother list shows only "01:Pay", so this second instance does not appear there.
		 */
		static final TransType PAY_AGAIN = new TransType("01", "Pay again");
		/**
		 * Passing false as the last argument keeps QUERY out of the brothers, as the
		 * hasBrother("03") check below expects.
		 */
		static final TransType QUERY = new TransType("03", "Query", false);

		TransType(String id, String desc) {
			super(id, desc, true);
		}

		TransType(String id, String desc, boolean add) {
			super(id, desc, add);
		}
	}

	static class Channel extends EntityID {
		static final Channel WEB = new Channel("01");

		Channel(String id) {
			super(id, "Web", true);
		}
	}

	@Test
	public void brothersAreTheRegisteredInstancesOfOneClass() {
		List<EntityID> all = TransType.QUERY.getAllBrother();
		// Sorted first so the assertion does not depend on the order in which getAllBrother
		// returns its entries.
		Collections.sort(all);
		assertEquals("[01:Pay, 02:Refund]", all.toString());
		assertTrue(TransType.PAY.hasBrother("02"));
		assertFalse(TransType.PAY.hasBrother("03"));
		assertEquals("[01:Web]", Channel.WEB.getAllBrother().toString());
		// a class that registered no instance has no brothers
		EntityID lone = new EntityID("09", "Lone");
		assertTrue(lone.getAllBrother().isEmpty());
		assertFalse(lone.hasBrother("09"));
	}

	@Test
	public void equalityNeedsSameClassAndId() {
		assertTrue(TransType.PAY.equals((Object) TransType.PAY_AGAIN));
		assertFalse(TransType.PAY.equals((Object) Channel.WEB));
		// According to this assertion, equals also accepts a String and compares it with the id.
		assertTrue(TransType.PAY.equals("01"));
		assertTrue(TransType.PAY.compareTo(TransType.REFUND) < 0);
	}
}
