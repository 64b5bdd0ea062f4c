/*
 * Tests ZipCompress and ZipUnCompress: a folder round trip, appending to an existing zip, an entry
 * whose path leads out of the target folder, and an empty target path. Files live in a
 * TemporaryFolder that is removed after each test, except the file in the working folder and the
 * zip in /dev/shm, which are deleted in finally blocks.
 */
package com.ralvenor.tools.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File write(File dir, String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		// Creates missing parent folders so that nested names such as sub/deep/c.txt can be
		// written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	public void folderZippedAndUnzippedBackIsByteIdentical() throws Exception {
		File src = tmp.newFolder("src");
		byte[] bin = new byte[20000];
		// The fixed seed gives the same 20000 bytes on every run. Together with the text file and
		// the empty file, this covers binary, text and zero-length entries.
		new Random(7).nextBytes(bin);
		String[] names = { "a.txt", "sub/b.bin", "sub/deep/c.txt" };
		byte[][] data = { "hello zip".getBytes("UTF-8"), bin, new byte[0] };
		for (int i = 0; i < names.length; i++)
			write(src, names[i], data[i]);

		File zip = new File(tmp.getRoot(), "out.zip");
		ZipCompress compress = new ZipCompress(zip, false);
		// Both this call and the unzip call below take folder paths that end in a separator.
		compress.zip(src.getPath() + File.separator, src.getPath());
		compress.close();

		File dest = tmp.newFolder("dest");
		ZipUnCompress uncompress = new ZipUnCompress(zip.getPath());
		uncompress.unzip(dest.getPath() + File.separator);
		uncompress.close();
		for (int i = 0; i < names.length; i++)
			assertArrayEquals(names[i], data[i], Files.readAllBytes(new File(dest, names[i]).toPath()));
	}

	@Test
	public void appendKeepsTheEntriesAlreadyInTheZip() throws Exception {
		File zip = new File(tmp.getRoot(), "log.zip");
		ZipCompress first = new ZipCompress(zip);
		Memo memo = new Memo();
		memo.setText("first");
		first.zipXmlNode("one.xml", memo, "UTF-8");
		first.close();
		// Opening the same file a second time must keep the first entry. The entries are then read
		// back in the order they were written.
		ZipCompress second = new ZipCompress(zip);
		second.zipByteArray("two.txt", "second".getBytes());
		second.close();

		ZipUnCompress uncompress = new ZipUnCompress(zip.getPath());
		assertEquals("first", uncompress.nextXmlElement(Memo.class, "UTF-8").getText());
		assertEquals("second", new String(uncompress.nextElement()));
		uncompress.close();
	}

	@Test
	public void appendKeepsTheEntriesWhenTheZipIsOnAnotherFileSystemThanTheTempFolder() throws Exception {
		File shm = new File("/dev/shm");
		// The test runs only where /dev/shm exists on a file store other than the one holding
		// java.io.tmpdir, and the assumption skips it everywhere else.
		assumeTrue(shm.isDirectory() && !Files.getFileStore(shm.toPath())
				.equals(Files.getFileStore(new File(System.getProperty("java.io.tmpdir")).toPath())));
		// The zip is created there, so the zip and the temp folder lie on different file systems.
		File zip = File.createTempFile("append", ".zip", shm);
		try {
			for (String name : new String[] { "old.txt", "new.txt" }) {
				ZipCompress compress = new ZipCompress(zip);
				compress.zipByteArray(name, name.getBytes());
				compress.close();
			}
			ZipFile read = new ZipFile(zip);
			assertEquals(2, read.size());
			assertTrue(read.getEntry("old.txt") != null);
			read.close();
		} finally {
			zip.delete();
		}
	}

	@Test
	public void entryLeadingOutOfTheSavePathIsSkipped() throws Exception {
		File zip = new File(tmp.getRoot(), "evil.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// "../evil.txt" would resolve to the temporary root, one level above dest.
		for (String name : new String[] { "../evil.txt", "ok.txt" }) {
			out.putNextEntry(new ZipEntry(name));
			out.write(name.getBytes());
			out.closeEntry();
		}
		out.close();

		File dest = tmp.newFolder("dest");
		ZipUnCompress uncompress = new ZipUnCompress(zip.getPath());
		uncompress.unzip(dest.getPath() + File.separator);
		uncompress.close();
		// The entry that leads out of dest is skipped, while the entry after it is still
		// extracted.
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
		assertTrue(new File(dest, "ok.txt").exists());
	}

	@Test
	public void emptySavePathUnzipsARootEntryIntoTheWorkingFolder() throws Exception {
		File zip = new File(tmp.getRoot(), "root.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("ziptest-root.txt"));
		out.write("root".getBytes());
		out.close();

		File unzipped = new File("ziptest-root.txt");
		try {
			ZipUnCompress uncompress = new ZipUnCompress(zip.getPath());
			// An empty save path resolves entry names against the working folder.
			uncompress.unzip("");
			uncompress.close();
			assertEquals("root", new String(Files.readAllBytes(unzipped.toPath())));
		} finally {
			// Removes the file from the working folder even when the test fails.
			unzipped.delete();
		}
	}
}
