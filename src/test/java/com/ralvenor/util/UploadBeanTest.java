/*
 * Tests UploadBean's multipart parsing by feeding hand-built request bodies through FakeRequest:
 * field and file build the parts, and upload appends the closing delimiter and calls
 * setSourceFile. The bean collects form field values, saves accepted files under generated names
 * in the target folder, and records per-file results and error messages. Cases cover characters
 * and line ends split at read-piece edges, repeated names, a disallowed file type, a size overrun
 * that stops parsing, and a folder that cannot be written.
 */
package com.ralvenor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadBeanTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every part starts with this line, and the body ends with the same text followed by --.
	 */
	private static final String B = "------b1\r\n";

	/**
	 * A plain form field consists of its header, a blank line, the value, and a CRLF that belongs
	 * to the next delimiter.
	 */
	private static String field(String name, String value) {
		return B + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
	}

	/**
	 * A file part also carries a filename and a content type; the CRLF after the data belongs to
	 * the delimiter, not to the file.
	 */
	private static String file(String name, String fileName, String data) {
		return B + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + data + "\r\n";
	}

	private UploadBean upload(UploadBean bean, String body) throws IOException {
		FakeRequest r = new FakeRequest();
		// The body bytes are UTF-8, matching the charset passed to setSourceFile.
		r.body = (body + "------b1--\r\n").getBytes("UTF-8");
		bean.setSourceFile(r.request(), "UTF-8");
		return bean;
	}

	@Test
	public void fieldsAndFiles() throws IOException {
		String dir = tmp.getRoot() + "/up/";
		// 12287 bytes, read in 4096-byte pieces: characters are cut between pieces, and the CR of the
		// last line ends a full piece, its LF coming alone; the same for the last file
		String text = StringUtils.repeat('r', "\u6807", 4095) + "ab";
		// The parts repeat the names tag and pic, put CRLF inside field and file data, and place
		// run.exe between accepted png files.
		UploadBean bean = upload(new UploadBean(dir, 8192),
				field("title", "\u6807\u9898") + field("text", text) + field("note", "1\r\n2") + field("tag", "a") + field("tag", "b")
						+ file("pic", "C:\\img\\Logo.PNG", "PNG\r\nDATA") + file("pic", "b.png", "B\r\n")
						+ file("doc", "run.exe", "MZ") + file("pic", "c.png", StringUtils.repeat('x', 4095)));
		// Field values are decoded as UTF-8, and an inner CRLF stays part of the value.
		assertEquals("\u6807\u9898", bean.getFieldValue("title"));
		assertEquals(text, bean.getFieldValue("text"));
		assertEquals("1\r\n2", bean.getFieldValue("note"));
		assertArrayEquals(new String[] { "a", "b" }, bean.getFieldValues("tag"));
		assertNull(bean.getFieldValue("none"));
		// getCount counts all four file parts, including the skipped one, and the arrays from
		// getSourceFile and getObjectFileName are indexed in part order.
		assertEquals(4, bean.getCount());
		// The source name is kept as sent, Windows path included, while the saved name must end in
		// a lower-case .png.
		assertEquals("C:\\img\\Logo.PNG", bean.getSourceFile()[0]);
		assertTrue(bean.getObjectFileName()[0].endsWith(".png"));
		// each file is saved as sent, without the CRLF in front of the boundary
		assertEquals("PNG\r\nDATA", FileUtil.read(dir + bean.getObjectFileName()[0], "UTF-8"));
		assertEquals("B\r\n", FileUtil.read(dir + bean.getObjectFileName()[1], "UTF-8"));
		// a file of another type is skipped with a message; the upload goes on
		assertNull(bean.getObjectFileName()[2]);
		assertEquals(4095, new File(dir + bean.getObjectFileName()[3]).length());
		assertTrue(bean.isSuccess());
		assertTrue(bean.getErrorMessage().contains("File suffix is wrong"));
	}

	@Test
	public void filesOfOneRequestGetNamesOfTheirOwn() throws IOException {
		String body = "";
		for (int i = 0; i < 20; i++)
			body += file("f", "f.png", "data " + i);
		File dir = tmp.newFolder("many");
		UploadBean bean = upload(new UploadBean(dir + "/", 1024), body);
		assertEquals(20, dir.list().length);
	}

	@Test
	public void tooLargeStopsAndRemovesFile() throws IOException {
		File dir = tmp.newFolder("big");
		// 13 bytes of file data are sent to a bean built with ".txt" and 10.
		UploadBean bean = upload(new UploadBean(dir + "/", ".txt", 10),
				file("f", "a.txt", "0123456789abc") + field("after", "x"));
		assertFalse(bean.isSuccess());
		assertTrue(bean.getErrorMessage().contains("too large"));
		// The partial file is deleted and parsing stops, so the later field is never read.
		assertEquals(0, dir.list().length);
		assertNull(bean.getFieldValue("after"));
	}

	@Test
	public void failedWriteIsNoSuccess() throws IOException {
		// the target folder is a plain file, so the upload cannot be saved
		File plain = tmp.newFile("plain");
		UploadBean bean = upload(new UploadBean(plain + "/", 1024), file("f", "a.png", "data"));
		// The failed write must show up as isSuccess false rather than as an exception.
		assertFalse(bean.isSuccess());
	}
}
