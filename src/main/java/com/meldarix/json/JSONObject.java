/*
 * Holds name/value pairs in insertion order and reads and writes them as JSON text. A Parser walks
 * the source with one cursor and fills the target object or array in place, creating nested
 * JSONObject and JSONArray values as it meets them. Values stored through put pass checked, which
 * rejects numbers JSON cannot write, and toString builds text recursively through valueToString
 * and quote. JSONArray reuses checked, valueToString and the Parser, so changes to them affect
 * both types.
 */
package com.meldarix.json;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A JSONObject is an unordered collection of name/value pairs. Values are
 * JSONObject, JSONArray, String, Number, Boolean or null, held by reference.
 * The <code>opt</code> methods never throw: they give a default instead.
 */
public class JSONObject {
	/**
	 * Accepts JSON number syntax only: optional minus, no leading zeros, optional fraction and
	 * exponent. For example "1.0E10" matches, but "NaN", "Infinity" and "01" do not.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");

	/**
	 * Entries keep insertion order, so toString writes keys in the order they were first added.
	 */
	final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	/**
	 * Parse a JSON object text such as <code>{"a":[1,2],"b":"c"}</code>.
	 * 
	 * @throws JSONException if the text is not a JSON object.
	 */
	public JSONObject(String source) {
		// The Parser writes straight into this object's map, and a failure can leave it partly
		// filled.
		new Parser(source).parse(this);
	}

	/**
	 * Put a key/value pair; a null value removes the key.
	 */
	public JSONObject put(String key, Object value) {
		// A null key is refused here, whereas optString and the other opt methods simply find
		// nothing for it.
		if (key == null) {
			throw new JSONException("Null key.");
		}
		if (value == null) {
			this.map.remove(key);
		} else {
			// Storing through checked means a Double NaN or infinity throws instead of producing
			// text no parser accepts.
			this.map.put(key, checked(value));
		}
		return this;
	}

	/**
	 * @return the value as text, or "" if the key is missing or null.
	 */
	public String optString(String key) {
		Object v = this.map.get(key);
		// Any value that is not null goes through its own toString, so a nested object comes back
		// as JSON text.
		return v == null ? "" : v.toString();
	}

	public int optInt(String key) {
		return optInt(key, 0);
	}

	/**
	 * @return the number, or a string's numeric value, else defaultValue.
	 */
	public int optInt(String key, int defaultValue) {
		Object v = this.map.get(key);
		if (v instanceof Number) {
			// intValue truncates, so a stored 12.7 gives 12.
			return ((Number) v).intValue();
		}
		if (v instanceof String) {
			try {
				// Surrounding spaces are dropped first, so " 42 " gives 42 and "3.9" gives 3; text
				// that is not a number falls to the default.
				return new BigDecimal(((String) v).trim()).intValue();
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * @return true for the value true or the string "true" (any case).
	 */
	public boolean optBoolean(String key) {
		Object v = this.map.get(key);
		// Only Boolean.TRUE or a string equal to "true" ignoring case count; the number 1 gives
		// false.
		return Boolean.TRUE.equals(v) || v instanceof String && "true".equalsIgnoreCase((String) v);
	}

	public JSONArray optJSONArray(String key) {
		Object v = this.map.get(key);
		return v instanceof JSONArray ? (JSONArray) v : null;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("{");
		for (Map.Entry<String, Object> e : this.map.entrySet()) {
			// The builder holds only "{" before the first pair, so a comma is written only between
			// pairs.
			if (b.length() > 1) {
				b.append(',');
			}
			b.append(quote(e.getKey())).append(':').append(valueToString(e.getValue()));
		}
		return b.append('}').toString();
	}

	/**
	 * Returns the value unchanged so callers can store the result directly.
	 */
	static Object checked(Object value) {
		// The number's toString must match NUMBER; for example Double.NaN gives "NaN", which fails
		// and throws.
		if (value instanceof Number && !NUMBER.matcher(value.toString()).matches()) {
			throw new JSONException("JSON does not allow the number " + value + ".");
		}
		return value;
	}

	static String valueToString(Object v) {
		if (v == null) {
			return "null";
		}
		// A value that can write itself is trusted to return finished JSON text, so it is not
		// quoted.
		if (v instanceof JSONString) {
			return ((JSONString) v).toJSONString();
		}
		if (v instanceof Number || v instanceof Boolean || v instanceof JSONObject || v instanceof JSONArray) {
			return v.toString();
		}
		// Anything else, such as a String or another object, is written as a quoted string of its
		// toString.
		return quote(v.toString());
	}

	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// The position in this list picks the matching escape letter from the list below; for
			// example a newline is at position 4 and becomes backslash-n.
			int k = "\"\\\b\f\n\r\t".indexOf(c);
			if (k >= 0) {
				b.append('\\').append("\"\\bfnrt".charAt(k));
			} else if (c < ' ' || c == '\u2028' || c == '\u2029') {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	/**
	 * Reads one JSON text into a JSONObject or JSONArray.
	 */
	static final class Parser {
		private final String s;

		/**
		 * Cursor into s; every reader method advances it past what it consumes, and error reports
		 * it.
		 */
		private int i;

		Parser(String source) {
			this.s = source;
		}

		/**
		 * Chooses object or array parsing from the target's type, then requires nothing but
		 * whitespace to follow.
		 */
		void parse(Object target) {
			if (target instanceof JSONObject) {
				object((JSONObject) target);
			} else {
				array((JSONArray) target);
			}
			if (skip() >= 0) {
				throw error("Text after the end");
			}
		}

		private JSONException error(String message) {
			return new JSONException(message + " at " + this.i + ".");
		}

		/**
		 * Skips every char up to and including space, then returns the next char without consuming
		 * it, or -1 at the end of the text.
		 */
		private int skip() {
			while (this.i < this.s.length() && this.s.charAt(this.i) <= ' ') {
				this.i++;
			}
			return this.i < this.s.length() ? this.s.charAt(this.i) : -1;
		}

		private void expect(char c) {
			if (skip() != c) {
				throw error("Expected '" + c + "'");
			}
			this.i++;
		}

		/**
		 * Consumes a comma or the closing char and returns true only for the comma, so the
		 * do/while loops stop after the closing bracket.
		 */
		private boolean more(char end) {
			int c = skip();
			if (c != ',' && c != end) {
				throw error("Expected ',' or '" + end + "'");
			}
			this.i++;
			return c == ',';
		}

		private JSONObject object(JSONObject o) {
			expect('{');
			// Handles "{}" at once, because the loop below requires at least one key.
			if (skip() == '}') {
				this.i++;
				return o;
			}
			do {
				if (skip() != '"') {
					throw error("Expected a key");
				}
				String key = string();
				expect(':');
				// Writes into the map directly instead of through put, so a parsed null is kept as
				// a key with a null value; a repeated key replaces the earlier value but keeps the
				// earlier position.
				o.map.put(key, value());
			} while (more('}'));
			return o;
		}

		private JSONArray array(JSONArray a) {
			expect('[');
			if (skip() == ']') {
				this.i++;
				return a;
			}
			do {
				a.list.add(value());
			} while (more(']'));
			return a;
		}

		private Object value() {
			int c = skip();
			if (c == '{') {
				return object(new JSONObject());
			}
			if (c == '[') {
				return array(new JSONArray());
			}
			if (c == '"') {
				return string();
			}
			// Anything not starting with a bracket or quote is read as a bare word ending at
			// whitespace or a structural char.
			int start = this.i;
			while (this.i < this.s.length() && this.s.charAt(this.i) > ' ' && ",:[]{}\"".indexOf(this.s.charAt(this.i)) < 0) {
				this.i++;
			}
			String w = this.s.substring(start, this.i);
			if (w.equals("true") || w.equals("false")) {
				return Boolean.valueOf(w);
			}
			if (w.equals("null")) {
				return null;
			}
			if (NUMBER.matcher(w).matches()) {
				// Numbers are kept as BigDecimal, so "1e2" and "0.1" keep their exact decimal
				// value.
				return new BigDecimal(w);
			}
			// Moving the cursor back makes the error report where the bad word begins.
			this.i = start;
			throw error("Bad value '" + w + "'");
		}

		private String string() {
			StringBuilder b = new StringBuilder();
			// Steps over the opening quote that the caller has already seen.
			this.i++;
			while (this.i < this.s.length()) {
				char c = this.s.charAt(this.i++);
				if (c == '"') {
					return b.toString();
				}
				if (c != '\\') {
					b.append(c);
				} else if (this.i < this.s.length() && "\"\\/bfnrt".indexOf(this.s.charAt(this.i)) >= 0) {
					// The escape letter's position picks the char to append; for example "n" picks
					// a newline and "/" picks a slash.
					b.append("\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(this.s.charAt(this.i++))));
				} else if (this.s.startsWith("u", this.i) && this.i + 5 <= this.s.length()
						&& this.s.substring(this.i + 1, this.i + 5).matches("[0-9a-fA-F]{4}")) {
					b.append((char) Integer.parseInt(this.s.substring(this.i + 1, this.i + 5), 16));
					this.i += 5;
				} else {
					throw error("Bad escape");
				}
			}
			// Reached when the text ends before a closing quote.
			throw error("Unterminated string");
		}
	}
}
