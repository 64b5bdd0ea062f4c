/*
 * Tests XmlNodeUtil's element builders, including fixed-width ones padded to a byte length in a
 * given charset, and getNodeValue, which finds an element's text by a path of names. A null value
 * produces no element, and an unclosed element reads as null.
 */
package com.ralvenor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XmlNodeUtilTest {

	@Test
	public void buildAndRead() throws Exception {
		// 7 padded in front with '0' to 4 bytes gives 0007; ab padded after with spaces gives ab
		// followed by two spaces.
		String xml = XmlNodeUtil.toXmlNode("msg", XmlNodeUtil.toXmlNode("amt", 12)
				+ XmlNodeUtil.toPrevFillingXmlNode("no", "7", 4, (byte) '0', "UTF-8")
				+ XmlNodeUtil.toNextFillingXmlNode("memo", "ab", 4, (byte) ' ', "UTF-8")
				+ XmlNodeUtil.toXmlNode("none", (String) null));
		assertEquals("<msg><amt>12</amt><no>0007</no><memo>ab  </memo></msg>", xml);
		assertEquals("0007", XmlNodeUtil.getNodeValue(xml, "msg", "no"));
		assertEquals("ab  ", XmlNodeUtil.getNodeValue(xml, "memo"));
		assertNull(XmlNodeUtil.getNodeValue(xml, "msg", "none"));
		assertNull(XmlNodeUtil.getNodeValue("<a>1", "a"));
		// padded to a length in GBK bytes and read back in GBK
		assertEquals("<f>\u4e2d  </f>", XmlNodeUtil.toNextFillingXmlNode("f", "\u4e2d", 4, (byte) ' ', "GBK"));
		assertEquals("<f>  \u4e2d</f>", XmlNodeUtil.toPrevFillingXmlNode("f", "\u4e2d", 4, (byte) ' ', "GBK"));
	}
}
