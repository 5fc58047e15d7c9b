package com.dornemex.mbos.util.json;

import java.io.Writer;

/**
 * The writer under JSONStringer: org.json's JSONWriter (mode, writer, object/array/key/value).
 */
public class JSONWriter extends org.json.JSONWriter {
	public JSONWriter(Writer w) {
		super(w);
	}
}
