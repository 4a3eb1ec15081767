package com.meldarix.json;

import java.io.StringWriter;

/**
 * A JSONStringer instance provides a <code>toString</code> method for "easy" JSON 
 * text generation. 
 */
public class JSONStringer extends JSONWriter {

	/**
	 * Make a fresh JSONStringer. It can be used to build one JSON text.
	 */
	public JSONStringer() {
		// Output is buffered in memory so toString can read it back from the writer.
		super(new StringWriter());
	}

	/**
	 * Return the JSON text. This method is used to obtain the product of the
	 * JSONStringer instance. It will return <code>null</code> if there was a
	 * problem in the construction of the JSON text (such as the calls to
	 * <code>array</code> were not properly balanced with calls to
	 * <code>endArray</code>).
	 * 
	 * @return The JSON serialization of a JSON text.
	 */
	@Override
	public String toString() {
		// Unfinished text gives null, never partial output, so callers must check for null.
		return this.mode == 'd' ? this.writer.toString() : null;
	}
}
