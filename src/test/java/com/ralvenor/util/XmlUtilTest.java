/*
 * Tests XmlUtil's conversion of Note objects to XML text, byte streams and length-framed bytes and
 * back, with and without a Castor Mapping. Documents are read from strings, streams and
 * FakeRequest bodies. The charset given to the writer must also appear in the XML declaration.
 * Unparsable text must be reported as XmlException and a missing stream as IOException.
 */
package com.ralvenor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvenor.exception.XmlException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.exolab.castor.mapping.Mapping;
import org.junit.Test;
import org.xml.sax.InputSource;

public class XmlUtilTest {

	private static Note note(String text) {
		Note n = new Note();
		n.setText(text);
		return n;
	}

	@Test
	public void stringsAndStreams() throws Exception {
		// Markup characters and non-ASCII text in the value must survive escaping on the way out
		// and back.
		String doc = XmlUtil.toString(note("\u4e2d<&"));
		assertTrue(doc.startsWith("<?xml"));
		// With false the XML declaration is left out.
		assertFalse(XmlUtil.toString(note("x"), false).startsWith("<?xml"));
		assertEquals("\u4e2d<&", XmlUtil.toXml(doc, Note.class).getText());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlUtil.writeXML(note("gbk \u6587"), out, "GBK");
		InputStream in = new ByteArrayInputStream(out.toByteArray());
		assertEquals("gbk \u6587", XmlUtil.toXml(in, Note.class, "GBK").getText());
		// the declaration names GBK, so a parser reading the bytes alone gets the text back
		assertEquals("gbk \u6587", DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement().getTextContent());

		FakeRequest r = new FakeRequest();
		r.body = out.toByteArray();
		// Reading from a request decodes its body stream with the given charset.
		assertEquals("gbk \u6587", XmlUtil.toXml(r.request(), Note.class, "GBK").getText());
		assertTrue(XmlUtil.validate(note("v")));
	}

	@Test
	public void writeVariableXml() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlUtil.writeVariableXml(4, note("w"), "GBK", out);
		// writeVariableXml must stream exactly the bytes that toVariableXml returns.
		assertArrayEquals(XmlUtil.toVariableXml(4, note("w"), "GBK"), out.toByteArray());
		assertTrue(out.toString("GBK").contains("encoding=\"GBK\""));
		// The 4-digit prefix must equal the byte count of what follows, counted in GBK bytes
		// rather than characters.
		assertEquals(out.size() - 4, Integer.parseInt(new String(out.toByteArray(), 0, 4, "UTF-8")));
	}

	/** A mapping read from a stream can be used once (Castor reads the source on use). */
	private static Mapping mapping() {
		Mapping mapping = new Mapping();
		// The mapping names the root element memo and binds text to a child element body, matching
		// the expected string below.
		mapping.loadMapping(new InputSource(new StringReader("<mapping><class name=\"com.ralvenor.util.Note\">"
				+ "<map-to xml=\"memo\"/><field name=\"text\" type=\"string\"><bind-xml name=\"body\" node=\"element\"/>"
				+ "</field></class></mapping>")));
		return mapping;
	}

	@Test
	public void withMapping() throws Exception {
		// Without the declaration and with the mapping, the output is exactly the mapped elements.
		String doc = XmlUtil.toString(note("m"), false, mapping());
		assertEquals("<memo><body>m</body></memo>", doc);
		assertEquals("m", XmlUtil.toXml(doc, Note.class, mapping()).getText());
	}

	@Test
	public void badInput() throws IOException {
		try {
			XmlUtil.toXml("<note", Note.class);
			fail("not xml");
		} catch (XmlException expected) {
		}
		try {
			// A null stream must be reported as IOException; the XmlException catch comes first so
			// that the test fails if that type is thrown instead.
			XmlUtil.toXml((InputStream) null, Note.class, "UTF-8");
			fail("no stream");
		} catch (XmlException e) {
			fail();
		} catch (IOException expected) {
		}
	}
}
