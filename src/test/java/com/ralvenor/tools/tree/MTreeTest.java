/*
 * Tests MTree, which stores values along paths of characters. A key is found only where a value
 * was stored, never at a bare prefix, and findByPrefix lists the stored keys under a prefix in
 * order.
 */
package com.ralvenor.tools.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvenor.tools.tree.multi.MTree;

import org.junit.Test;

public class MTreeTest {

	@Test
	public void insertFindDeleteByCharacterPath() {
		MTree<String> tree = new MTree<String>();
		String[] words = { "tea", "ten", "to", "te", "inn", "in", "i", "ted" };
		for (String w : words)
			tree.insert(w, w.toUpperCase());
		// Inserting an existing key replaces its value.
		tree.insert("to", "TOO");
		assertEquals("TOO", tree.find("to"));
		assertEquals("TE", tree.find("te"));
		assertNull(tree.find("t")); // only a prefix
		assertNull(tree.find("tex"));
		assertEquals("[te=[TE], tea=[TEA], ted=[TED], ten=[TEN]]", tree.findByPrefix("te").toString());

		assertFalse(tree.delete("t")); // only a prefix: nothing to delete
		assertTrue(tree.delete("te")); // has children: only the value goes
		assertNull(tree.find("te"));
		assertEquals("TEA", tree.find("tea"));
		assertFalse(tree.delete("te"));
		assertTrue(tree.delete("ted")); // middle sibling
		assertTrue(tree.delete("tea")); // head sibling
		assertTrue(tree.delete("ten")); // last one: the bare "te" path goes with it
		assertEquals("[to=[TOO]]", tree.findByPrefix("t").toString());
		assertFalse(tree.delete("tea"));
		assertFalse(tree.delete("xyz"));

		for (String w : new String[] { "to", "in", "inn", "i" })
			assertTrue(w, tree.delete(w));
		assertTrue(tree.isEmpty());
		// An empty tree prints only its root mark followed by CRLF.
		assertEquals("#\r\n", tree.toString());
	}
}
