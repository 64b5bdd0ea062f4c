/*
 * Tests FileWriter, which is opened with open(), written to and then closed, in either overwrite
 * or append mode. Overwrite mode replaces stale content. Append mode both adds to the existing
 * text and lets append(File) copy another file's content into the target. The second test points
 * the writer at /dev/full to check that a failing append(File) surfaces as an IOException.
 */
package com.ralvenor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileWriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writeThenAppendFile() throws IOException {
		String out = tmp.getRoot() + "/logs/out.txt";
		FileUtil.write(out, "stale", "UTF-8");
		FileWriter w = new FileWriter(out, "UTF-8", false);
		w.open();
		w.write("a\u00e9".getBytes("UTF-8"));
		w.write(new char[] { 'b' });
		// each write is flushed at once
		assertEquals("a\u00e9b", FileUtil.read(out, "UTF-8"));
		// In overwrite mode append(File) is refused with an IOException, and the writer is still
		// closed afterwards.
		try {
			w.append(new File(out));
			fail("append needs append mode");
		} catch (IOException expected) {
		}
		w.close();

		File part = new File(tmp.getRoot(), "part.txt");
		// The 5000 repeats make 50000 characters, so the copy spans many read buffers.
		String big = StringUtils.repeat('r', "0123456789", 5000);
		FileUtil.write(part, big, "UTF-8");
		FileWriter a = new FileWriter(out, "UTF-8", true);
		a.open();
		a.append(part);
		a.write("!");
		a.close();
		assertEquals("a\u00e9b" + big + "!", FileUtil.read(out, "UTF-8"));
	}

	@Test
	public void failedWriteIsThrown() throws IOException {
		// every write to /dev/full fails as on a full disk
		assumeTrue(new File("/dev/full").exists());
		File part = tmp.newFile("part.txt");
		FileUtil.write(part, "text", "UTF-8");
		// open must succeed on /dev/full; only the write fails.
		FileWriter a = new FileWriter("/dev/full", "UTF-8", true);
		a.open();
		try {
			a.append(part);
			fail("a failed write must be thrown");
		} catch (IOException expected) {
		} finally {
			// close runs in finally, so the stream is released even when the assertion fails.
			a.close();
		}
	}
}
