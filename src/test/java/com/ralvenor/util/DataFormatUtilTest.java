/*
 * Exercises DataFormatUtil's conversions among beans, JSON, request parameters, query-style text,
 * key-value pairs and Properties, with MsgBody used for the bean-to-JSON step. Order is the sample
 * bean, with one String and one String[] property, so every path has to carry both single values
 * and arrays. Requests come from FakeRequest, whose parameter map keeps insertion order, which
 * fixes the key order the expected request-based strings rely on.
 */
package com.ralvenor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.ralvenor.common.KeyValuePair;
import com.ralvenor.connection.services.json.MsgBody;
import com.ralvenor.exception.BaseException;

import java.util.Arrays;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.Test;

public class DataFormatUtilTest {

	/**
	 * Sample bean with a single-valued and a multi-valued property, both read and written only
	 * through the getters and setters.
	 */
	public static class Order {
		private String id;
		private String[] tags;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String[] getTags() {
			return tags;
		}

		public void setTags(String[] tags) {
			this.tags = tags;
		}
	}

	@Test
	public void beanJsonThroughMsgBody() throws BaseException {
		Order order = new Order();
		order.setId("7");
		order.setTags(new String[] { "a", "b" });
		MsgBody body = MsgBody.fromJavaBean(order);
		// The array property must come out as a JSON array, and beanToJSONString must produce
		// exactly the same text as MsgBody.
		assertEquals("{\"id\":\"7\",\"tags\":[\"a\",\"b\"]}", body.toJSONString());
		assertEquals(body.toJSONString(), DataFormatUtil.beanToJSONString(order));

		Order back = new Order();
		// encapeToJavaBean fills the existing bean in place through its setters rather than
		// returning a new one.
		new MsgBody(JSONObject.parseObject(body.toJSONString())).encapeToJavaBean(back);
		assertEquals("7", back.getId());
		assertArrayEquals(new String[] { "a", "b" }, back.getTags());
		try {
			// A JSON number for the String id is not coerced; a BaseException is expected, and
			// only the presence of S15 in its text is checked.
			new MsgBody(JSONObject.parseObject("{\"id\":5}")).encapeToJavaBean(back);
			fail("a number is no String");
		} catch (BaseException expected) {
			assertTrue(expected.toString().contains("S15"));
		}
	}

	@Test
	public void requestParameters() throws BaseException {
		FakeRequest r = new FakeRequest();
		r.params.put("id", new String[] { "9" });
		r.params.put("tags", new String[] { "x", "y" });
		Order order = new Order();
		// Each parameter's values go to the matching property: the single value into the String,
		// both values into the array.
		DataFormatUtil.rest2Bean(order, r.request());
		assertEquals("9", order.getId());
		assertArrayEquals(new String[] { "x", "y" }, order.getTags());
		// Built from a request, rest2Json stores every parameter as an array, even a single one,
		// unlike the text form tested below.
		assertEquals("{\"id\":[\"9\"],\"tags\":[\"x\",\"y\"]}", DataFormatUtil.rest2Json(r.request()).toJSONString());
		// rest2nvps yields one pair per parameter name, in the request's name order, each holding
		// all of that name's values.
		assertEquals("[id=[9], tags=[x, y]]", DataFormatUtil.rest2nvps(r.request()).toString());
	}

	@Test
	public void restText() {
		// From text, a repeated key becomes an array, a pair with no '=' such as bad is dropped,
		// and c= keeps an empty string.
		JSONObject json = DataFormatUtil.rest2Json("a=1&b=2&b=3&bad&c=");
		assertEquals("{\"a\":\"1\",\"b\":[\"2\",\"3\"],\"c\":\"\"}", json.toJSONString());
		// json2Rest writes an array as one key=value pair per element, so the text returns without
		// the dropped bad.
		assertEquals("a=1&b=2&b=3&c=", DataFormatUtil.json2Rest(json));
		TreeMap<String, String> byKey = new TreeMap<String, String>();
		// The TreeMap sorts by key, so the assertion does not depend on pair order; the two x
		// values merge into one pair, and z= gives an empty value list.
		for (KeyValuePair<String, String> nvp : DataFormatUtil.rest2nvps("x=1&y=2&x=3&z="))
			byKey.put(nvp.getKey(), nvp.getValueList().toString());
		assertEquals("{x=[1, 3], y=[2], z=[]}", byKey.toString());
		// a pair splits at its first '=': a value holding '=' (Base64) comes back whole
		byKey.clear();
		// The text built by nvps2Rest, with a second pair appended, must parse back with both
		// values intact.
		String rest = DataFormatUtil.nvps2Rest(new KeyValuePair[] { new KeyValuePair<String, String>("sig", "YWI=") }, false);
		for (KeyValuePair<String, String> nvp : DataFormatUtil.rest2nvps(rest + "&a=b=c"))
			byKey.put(nvp.getKey(), nvp.getValueList().toString());
		assertEquals("{a=[b=c], sig=[YWI=]}", byKey.toString());
		// rest2Json splits pairs the same way and stores each single value as a plain string.
		json = DataFormatUtil.rest2Json(rest + "&a=b=c");
		assertEquals("YWI= b=c", json.getString("sig") + " " + json.getString("a"));
	}

	@Test
	public void nvpsAndProperties() {
		// The sign pair sits out of key order and is the key named for exclusion below.
		KeyValuePair<String, String>[] nvps = new KeyValuePair[] { new KeyValuePair<String, String>("sign", "s"),
				new KeyValuePair<String, String>("b", "2"), new KeyValuePair<String, String>("a", "1") };
		// With sign excluded and sorting on, only a and b remain, written in key order.
		assertEquals("a=1&b=2", DataFormatUtil.nvps2Rest(nvps, "sign", true));
		// nvps2Json stores every value as an array, even when there is only one.
		assertEquals("[\"1\"]", DataFormatUtil.nvps2Json(nvps).getJSONArray("a").toJSONString());

		Properties p = new Properties();
		p.setProperty("k", "v");
		// A Properties object converts to a flat JSON object of strings.
		JSONObject json = DataFormatUtil.property2Json(p);
		assertEquals("{\"k\":\"v\"}", json.toJSONString());
		json.put("n", 3);
		// json2Property turns the number 3 into the text 3, and a key that is absent stays null.
		Properties back = DataFormatUtil.json2Property(json);
		assertEquals("v", back.getProperty("k"));
		assertEquals("3", back.getProperty("n"));
		assertNull(back.getProperty("none"));
		// numbers go out as text
		json.put("a", JSONObject.parseArray("[1,\"x\"]"));
		// The pairs must come out in key order a, k, n even though a was put last, with the array
		// expanded into the values 1 and x; json2Rest writes them in the same order.
		assertEquals("[a=[1, x], k=[v], n=[3]]", Arrays.toString(DataFormatUtil.json2nvps(json)));
		assertEquals("a=1&a=x&k=v&n=3", DataFormatUtil.json2Rest(json));
	}
}
