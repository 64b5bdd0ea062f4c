/*
 * Tests FileUtil's text and byte read, write, append, copy, move and delete helpers inside a
 * TemporaryFolder that JUnit removes after each test. Paths are given as a directory plus a name,
 * as single path strings or as File objects, and missing parent directories such as a/b/ must be
 * created on write. Failures are reported by false or null results, except null text passed to
 * write, which throws.
 */
package com.ralvenor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void textWriteAppendRead() {
		// over one 4096-char buffer, so the last read is a short one
		String text = StringUtils.repeat('r', "\u4e2d-abc-", 5000);
		String dir = tmp.getRoot() + "/a/b/";
		assertTrue(FileUtil.write(dir, "t.txt", text, "UTF-8"));
		assertTrue(FileUtil.append(dir, "t.txt", "!", "UTF-8"));
		assertEquals(text + "!", FileUtil.read(dir, "t.txt", "UTF-8"));
		// a shorter rewrite replaces the old content
		assertTrue(FileUtil.write(dir + "t.txt", "x", "GBK"));
		assertEquals("x", FileUtil.read(dir + "t.txt", "GBK"));
	}

	@Test
	public void bytesCopyAppendMove() {
		File src = new File(tmp.getRoot(), "k/src.key");
		// 0xFF is no UTF-8 text: copy and append keep the bytes as they are
		byte[] data = { 1, 2, (byte) 0xFF };
		// Byte writes must also create the missing k directory.
		assertTrue(FileUtil.write(src.getPath(), data));
		assertArrayEquals(data, FileUtil.read(src));

		File dst = new File(tmp.getRoot(), "copy/dst.key");
		// dst first holds longer text, so the exact-bytes check after the copy shows that the old
		// content is replaced, not partly overwritten.
		assertTrue(FileUtil.write(dst, "old longer content", "UTF-8"));
		assertTrue(FileUtil.copy(src, dst));
		assertArrayEquals(data, FileUtil.read(dst.getPath()));
		// append(src, dst) adds src's three bytes to the end of dst, giving six bytes.
		assertTrue(FileUtil.append(src, dst));
		assertArrayEquals(new byte[] { 1, 2, (byte) 0xFF, 1, 2, (byte) 0xFF }, FileUtil.read(dst));

		File moved = new File(tmp.getRoot(), "moved.key");
		// moveFile is called on an instance made through an empty anonymous subclass, and after
		// the move the source path must be gone.
		assertTrue(new FileUtil() {
		}.moveFile(dst.getPath(), moved.getPath()));
		assertFalse(dst.exists());
		assertTrue(FileUtil.delete(moved.getPath()));
		assertFalse(moved.exists());
	}

	@Test
	public void failures() {
		File none = new File(tmp.getRoot(), "none");
		// A missing file reads as null in both the byte form and the text form.
		assertNull(FileUtil.read(none.getPath()));
		assertNull(FileUtil.read(none, "UTF-8"));
		assertFalse(FileUtil.copy(none, new File(tmp.getRoot(), "x")));
		// A failed copy or append from a missing source must not leave a target file behind.
		assertFalse(FileUtil.append(none, new File(tmp.getRoot(), "x")));
		assertFalse(new File(tmp.getRoot(), "x").exists());
		// Appending null text returns false, whereas write with null text throws
		// NullPointerException.
		assertFalse(FileUtil.append(new File(tmp.getRoot(), "y"), null, "UTF-8"));
		try {
			FileUtil.write(none, (String) null, "UTF-8");
			fail("null content must throw");
		} catch (NullPointerException expected) {
		}
	}
}
