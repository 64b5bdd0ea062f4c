/*
 * Tests length-prefixed framing. ByteUtil.includeLength writes the payload length as zero-padded
 * decimal digits of the given width in front of the payload, and StreamUtil.toByteArray reads one
 * such frame back. With width 0 no prefix is written, and reads are unframed, taking either a
 * fixed count or whatever has arrived. Sorted rest text built from JSON and a framed XML round
 * trip through XmlUtil are also covered.
 */
package com.ralvenor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.ralvenor.common.KeyValuePair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.Test;

public class FramingTest {

	@Test
	public void framedPacketsAndHeartbeat() throws IOException {
		byte[] a = ByteUtil.includeLength("hello".getBytes(), 4);
		// An empty payload gives just 0000, which the reader returns as an empty array rather than
		// as the end of the stream.
		byte[] beat = ByteUtil.includeLength(new byte[0], 4);
		assertEquals("0005hello", new String(a));
		byte[] both = new byte[a.length + beat.length];
		System.arraycopy(a, 0, both, 0, a.length);
		System.arraycopy(beat, 0, both, a.length, beat.length);
		InputStream in = new ByteArrayInputStream(both);
		// With -1 as the count, the reader takes the length from the 4-digit prefix: 0005 gives
		// five bytes.
		assertArrayEquals("hello".getBytes(), StreamUtil.toByteArray(in, -1, 4));
		assertEquals(0, StreamUtil.toByteArray(in, -1, 4).length);
		try {
			// The stream is now exhausted, which must raise an IOException rather than return
			// another empty frame.
			StreamUtil.toByteArray(in, -1, 4);
			fail("a closed stream must throw");
		} catch (IOException expected) {
		}
	}

	@Test
	public void lengthWiderThanItsFieldIsRefused() {
		// Four digits hold at most 9999, giving 9999 + 4 = 10003 bytes; 10000 would need a fifth
		// digit.
		assertEquals(10003, ByteUtil.includeLength(new byte[9999], 4).length);
		try {
			ByteUtil.includeLength(new byte[10000], 4);
			fail("10000 does not fit 4 digits");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test(expected = IOException.class)
	public void truncatedBodyThrows() throws IOException {
		// The prefix announces 9 bytes but only 3 follow.
		StreamUtil.toByteArray(new ByteArrayInputStream("0009abc".getBytes()), -1, 4);
	}

	/**
	 * The timeout fails the test if a read blocks waiting for bytes the pipe never receives.
	 */
	@Test(timeout = 5000)
	public void unframedReadGivesWhatArrivedWithoutWaitingForTheEnd() throws IOException {
		PipedOutputStream peer = new PipedOutputStream();
		InputStream in = new PipedInputStream(peer);
		peer.write(ByteUtil.includeLength("200 OK".getBytes(), 0));
		// A count of 3 reads exactly three bytes; then -1 with no prefix returns the three that
		// remain without waiting for the writer to close.
		assertEquals("200", new String(StreamUtil.toByteArray(in, 3, 0)));
		assertEquals(" OK", new String(StreamUtil.toByteArray(in, -1, 0)));
		peer.close();
		try {
			// Once the writing side is closed, a read at the end must throw IOException.
			StreamUtil.toByteArray(in, -1, 0);
			fail("the end of the stream must end the link");
		} catch (IOException expected) {
		}
	}

	@Test
	public void sortedRestFromJson() {
		JSONObject json = JSONObject.parseObject("{\"b\":[\"2\",\"3\"],\"a\":\"1\"}");
		KeyValuePair[] nvps = DataFormatUtil.json2nvps(json);
		// Each array element becomes its own pair, and sorting puts a before b even though b came
		// first in the JSON.
		assertEquals("a=1&b=2&b=3", DataFormatUtil.nvps2Rest(nvps, true));
	}

	@Test
	public void variableXmlRoundTrip() throws IOException {
		Note note = new Note();
		note.setText("hi");
		// The prefix width 6 must be the same on the writing and reading side.
		byte[] framed = XmlUtil.toVariableXml(6, note, "UTF-8");
		Note back = XmlUtil.getVariableXml(6, new ByteArrayInputStream(framed), Note.class, "UTF-8");
		assertEquals("hi", back.getText());
	}
}
