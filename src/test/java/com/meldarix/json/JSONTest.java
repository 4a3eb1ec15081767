package com.meldarix.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JSONTest {

	@Test
	public void parsesAndWritesBackNestedTextWithEscapes() {
		String text = " {\"code\":0, \"msg\":\"a\\\"b\\\\c\\/\\n\\u4e2d\\u00e9\",\"total\":12.50,\"ok\":true,"
				+ "\"none\":null,\"data\":[{\"n\":[1,-2e3,[]],\"o\":{}},\"x\",false]} ";
		JSONObject o = new JSONObject(text);
		assertEquals("a\"b\\c/\n\u4e2d\u00e9", o.optString("msg"));
		assertEquals("12.50", o.optString("total"));
		assertEquals(12, o.optInt("total"));
		assertTrue(o.optBoolean("ok"));
		JSONArray data = o.optJSONArray("data");
		assertEquals(3, data.length());
		assertEquals("[1,-2E+3,[]]", data.optJSONObject(0).optJSONArray("n").toString());
		assertEquals("x", data.optString(1));
		assertEquals("false", data.optString(2));
		String out = o.toString();
		assertEquals("{\"code\":0,\"msg\":\"a\\\"b\\\\c/\\n\u4e2d\u00e9\",\"total\":12.50,\"ok\":true,\"none\":null,"
				+ "\"data\":[{\"n\":[1,-2E+3,[]],\"o\":{}},\"x\",false]}", out);
		assertEquals(out, new JSONObject(out).toString());
		JSONObject ctl = new JSONObject().put("k", "\t\u0001\r\"");
		assertEquals("{\"k\":\"\\t\\u0001\\r\\\"\"}", ctl.toString());
		assertEquals("\t\u0001\r\"", new JSONObject(ctl.toString()).optString("k"));
		for (String bad : new String[] { "", "{", "{\"a\":}", "{\"a\":1,}", "{\"a\" 1}", "{a:1}", "{\"a\":\"x}", "{\"a\":01}",
				"{\"a\":\"\\q\"}", "{\"a\":\"\\u12g4\"}", "{} x", "[1 2]", "[tru]" }) {
			try {
				if (bad.startsWith("[")) {
					new JSONArray(bad);
				} else {
					new JSONObject(bad);
				}
				fail("parsed " + bad);
			} catch (JSONException e) {
				// expected
			}
		}
	}

	@Test
	public void optRulesSharedElementsAndRemove() {
		JSONObject o = new JSONObject("{\"n\":\" 42 \",\"s\":\"abc\",\"i\":7,\"z\":null,\"b\":\"TRUE\"}");
		assertEquals("", o.optString("missing"));
		assertEquals("", o.optString("z"));
		assertEquals("7", o.optString("i"));
		assertEquals(42, o.optInt("n"));
		assertEquals(0, o.optInt("s"));
		assertEquals(-1, o.optInt("s", -1));
		assertEquals(-1, o.optInt("missing", -1));
		assertTrue(o.optBoolean("b"));
		assertFalse(o.optBoolean("s"));
		assertNull(o.optJSONArray("s"));
		o.put("i", null);
		assertEquals("{\"n\":\" 42 \",\"s\":\"abc\",\"z\":null,\"b\":\"TRUE\"}", o.toString());

		JSONArray arr = new JSONArray("[{\"id\":\"a\"},{\"id\":\"b\"},{\"id\":\"c\"}]");
		arr.optJSONObject(1).put("s", 1);
		assertEquals("[{\"id\":\"a\"},{\"id\":\"b\",\"s\":1},{\"id\":\"c\"}]", arr.toString());
		JSONObject c = arr.optJSONObject(2);
		assertEquals("a", ((JSONObject) arr.remove(0)).optString("id"));
		assertEquals(2, arr.length());
		assertEquals("c", arr.optJSONObject(1).optString("id"));
		c.put("id", "C");
		assertEquals("C", arr.optJSONObject(1).optString("id"));
		assertNull(arr.remove(5));
		assertNull(arr.optJSONObject(9));
		assertEquals("", arr.optString(-1));

		JSONArray p = new JSONArray().put(2, "z").put(0, "a");
		assertEquals("[\"a\",null,\"z\"]", p.toString());
		assertEquals(3, new JSONArray(p.toString()).length());
	}
}
