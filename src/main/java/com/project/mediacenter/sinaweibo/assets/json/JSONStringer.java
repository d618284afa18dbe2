package com.project.mediacenter.sinaweibo.assets.json;

import java.io.StringWriter;

/**
 * A JSONStringer instance provides a <code>toString()</code> method which 
 * returns the JSON text. A stringer is normally used as follows:
 * <pre>
 * JSONStringer jsonStringer = new JSONStringer();
 * String myString = jsonStringer.object().key("JSON").value("Hello, World!").endObject().toString();</pre>
 * which produces the string <code>{"JSON":"Hello, World!"}</code>.
 *
 */
public class JSONStringer extends JSONWriter {

	/**
	 * Make a fresh JSONStringer. It can be used to build one JSON text.
	 */
	public JSONStringer() {
		// The StringWriter buffers the whole text in memory; toString reads it back from this
		// writer.
		super(new StringWriter());
	}

	/**
	 * Return the JSON text. This method is used to obtain the product of the 
	 * JSONStringer instance. It will return <code>null</code> if there was a 
	 * problem in the construction of the JSON text (such as the calls to 
	 * <code>array</code> were not properly balanced with calls to 
	 * <code>endArray</code>).
	 *  @return The JSON text.
	 */
	public String toString() {
		// Mode 'd' is only reached once the outermost array or object has been closed, so an
		// unbalanced or unfinished build yields null rather than a partial text.
		return this.mode == 'd' ? this.writer.toString() : null;
	}
	
}
