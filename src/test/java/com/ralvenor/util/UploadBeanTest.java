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

	private static final String B = "------b1\r\n";

	private static String field(String name, String value) {
		return B + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
	}

	private static String file(String name, String fileName, String data) {
		return B + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + data + "\r\n";
	}

	private UploadBean upload(UploadBean bean, String body) throws IOException {
		FakeRequest r = new FakeRequest();
		r.body = (body + "------b1--\r\n").getBytes("UTF-8");
		bean.setSourceFile(r.request(), "UTF-8");
		return bean;
	}

	@Test
	public void fieldsAndFiles() throws IOException {
		String dir = tmp.getRoot() + "/up/";
		UploadBean bean = upload(new UploadBean(dir, 1024),
				field("title", "\u6807\u9898") + field("tag", "a") + field("tag", "b")
						+ file("pic", "C:\\img\\Logo.PNG", "PNG\r\nDATA") + file("doc", "run.exe", "MZ"));
		assertEquals("\u6807\u9898", bean.getFieldValue("title"));
		assertArrayEquals(new String[] { "a", "b" }, bean.getFieldValues("tag"));
		assertNull(bean.getFieldValue("none"));
		assertEquals(2, bean.getCount());
		assertEquals("C:\\img\\Logo.PNG", bean.getSourceFile()[0]);
		assertTrue(bean.getObjectFileName()[0].endsWith(".png"));
		// the CRLF in front of the closing boundary stays in the saved file
		assertEquals("PNG\r\nDATA\r\n", FileUtil.read(dir + bean.getObjectFileName()[0], "UTF-8"));
		// a file of another type is skipped with a message; the upload goes on
		assertNull(bean.getObjectFileName()[1]);
		assertTrue(bean.isSuccess());
		assertTrue(bean.getErrorMessage().contains("File suffix is wrong"));
	}

	@Test
	public void tooLargeStopsAndRemovesFile() throws IOException {
		File dir = tmp.newFolder("big");
		UploadBean bean = upload(new UploadBean(dir + "/", ".txt", 10),
				file("f", "a.txt", "0123456789abc") + field("after", "x"));
		assertFalse(bean.isSuccess());
		assertTrue(bean.getErrorMessage().contains("too large"));
		assertEquals(0, dir.list().length);
		assertNull(bean.getFieldValue("after"));
	}
}
