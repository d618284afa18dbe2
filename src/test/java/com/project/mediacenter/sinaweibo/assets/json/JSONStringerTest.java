/*
 * Checks that JSONStringer's toString returns null until every opened object and array is closed,
 * then the full text, with quotes inside values escaped and numbers, true and null written bare.
 */
package com.project.mediacenter.sinaweibo.assets.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** JSONStringer gives the JSON text once balanced, null before. */
public class JSONStringerTest {

	@Test
	public void textOnlyWhenBalanced() {
		assertEquals("{\"JSON\":\"Hello, World!\"}",
				new JSONStringer().object().key("JSON").value("Hello, World!").endObject().toString());

		JSONStringer s = new JSONStringer();
		// A stringer with nothing written counts as unbalanced too.
		assertNull(s.toString());
		s.object().key("song").value("说 \"你好\"").key("tags").array().value(1).value(true).value(null);
		assertNull(s.toString());
		s.endArray();
		assertNull(s.toString());
		s.endObject();
		assertEquals("{\"song\":\"说 \\\"你好\\\"\",\"tags\":[1,true,null]}", s.toString());

		assertEquals("[[],{}]", new JSONStringer().array().array().endArray().object().endObject().endArray().toString());
	}
}
