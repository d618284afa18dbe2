/*
 * Fills a SoftRefHashMap built with 2 and reads one key repeatedly. It then replaces, removes and
 * clears entries, checking with assertSame that the stored objects themselves come back, and that
 * size counts keys rather than puts.
 */
package com.project.mediacenter.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** SoftRefHashMap keeps values by key; reads go through its hard cache. */
public class SoftRefHashMapTest {

	@Test
	public void valuesAreKeptReplacedAndRemoved() {
		SoftRefHashMap map = new SoftRefHashMap(2);
		Object cover = new byte[16], other = new byte[16];
		map.put("cover", cover);
		map.put("other", other);
		assertEquals(2, map.size());
		// Five reads of the same key exercise the repeated-access path through the hard cache.
		for (int i = 0; i < 5; i++)
			assertSame(cover, map.get("cover"));
		assertSame(other, map.get("other"));
		assertNull(map.get("missing"));

		Object newer = new byte[8];
		map.put("cover", newer);
		assertSame(newer, map.get("cover"));
		assertEquals(2, map.size());
		map.remove("other");
		assertNull(map.get("other"));
		assertEquals(1, map.size());
		map.clear();
		assertEquals(0, map.size());
		assertNull(map.get("cover"));
	}
}
