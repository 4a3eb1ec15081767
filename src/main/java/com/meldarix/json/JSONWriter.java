package com.meldarix.json;

import java.io.Writer;

/**
 * JSONWriter holds the writer a JSON text goes to and the state of that text
 * (<code>'i'</code> initial, <code>'d'</code> done), which JSONStringer reads.
 */
public class JSONWriter {
	protected char mode;

	protected Writer writer;

	public JSONWriter(Writer w) {
		this.mode = 'i';
		this.writer = w;
	}
}
