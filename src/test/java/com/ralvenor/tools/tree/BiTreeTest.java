/*
 * Tests insert, find and delete on BiTree, with keys chosen so that each delete case occurs.
 */
package com.ralvenor.tools.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvenor.tools.tree.bi.BiTree;

import org.junit.Test;

public class BiTreeTest {

	@Test
	public void deleteKeepsTheOtherKeysReachable() {
		Tree<Integer, String> tree = new BiTree<Integer, String>();
		int[] keys = { 50, 30, 70, 20, 40, 60, 80, 35, 45 };
		// These keys give 50 at the root, 30 and 70 below it, then 20 and 40 under 30, 60 and 80
		// under 70, and 35 and 45 under 40.
		for (int k : keys) {
			tree.insert(k, "v" + k);
		}
		// Inserting an existing key replaces its value.
		tree.insert(40, "forty");
		assertEquals("forty", tree.find(40));

		assertTrue(tree.delete(30)); // two children: successor 35 takes its place
		// The successor of 50 is 60, the leftmost key in its right subtree.
		assertTrue(tree.delete(50)); // the root, also with two children
		assertTrue(tree.delete(80)); // a leaf
		assertFalse(tree.delete(30));
		for (int k : new int[] { 20, 35, 45, 60, 70 }) {
			assertEquals("v" + k, tree.find(k));
		}
		assertNull(tree.find(50));
		assertNull(tree.find(30));

		tree.clear(false);
		assertNull(tree.find(20));
		assertFalse(tree.delete(20));
	}
}
