/*
 * Checks JSONUtil.addValue and JSONUtil.getValueArray. addValue leaves a lone value such as c as a
 * plain string and turns a key into an array once a second value arrives, appending array
 * arguments element by element. getValueArray returns any stored value as an array, or null for an
 * absent key.
 */
package com.ralvenor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class JSONUtilTest {

	@Test
	public void singleValuesGrowIntoArrays() {
		JSONObject json = JSONUtil.parse("{\"a\":\"1\"}");
		JSONUtil.addValue(json, "a", "2");
		JSONUtil.addValue(json, "a", new Object[] { "3", "4" });
		JSONUtil.addValue(json, "b", new Object[] { "x" });
		JSONUtil.addValue(json, "b", new Object[] { "z" });
		JSONUtil.addValue(json, "c", "y");
		assertEquals("{\"a\":[\"1\",\"2\",\"3\",\"4\"],\"b\":[\"x\",\"z\"],\"c\":\"y\"}", json.toJSONString());
		assertArrayEquals(new Object[] { "y" }, JSONUtil.getValueArray(json, "c"));
		assertArrayEquals(new Object[] { "1", "2", "3", "4" }, JSONUtil.getValueArray(json, "a"));
		assertNull(JSONUtil.getValueArray(json, "none"));
	}
}
