/*
 * Caches values behind soft references, so the garbage collector may reclaim them under memory
 * pressure, while a bounded list of strong references keeps recently read values alive. get
 * unwraps the SoftReference, drops the key when its referent is gone, and otherwise pushes the
 * value onto the front of hardCache, trimming the oldest. Cleared references arrive on the shared
 * queue and are purged from the map by put, remove, clear and size.
 */
package com.project.mediacenter.contentprovider;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class SoftRefHashMap extends AbstractMap {

	private final Map hash = new HashMap();
	/**
	 * While a value sits in this list, its soft reference cannot be cleared; get adds at the front
	 * and drops from the back.
	 */
	private final LinkedList hardCache = new LinkedList();

	private final ReferenceQueue queue = new ReferenceQueue();
	/**
	 * Maximum length of hardCache. With the default of 10, the eleventh successful get removes the
	 * oldest entry.
	 */
	private final int HARD_SIZE;

	public SoftRefHashMap(int nHardMax) {
		HARD_SIZE = nHardMax;
	}

	public SoftRefHashMap() {
		this(10);
	}

	public Object get(Object key) {
		Object result = null;

		// We get the soft reference.
		SoftReference softRef = (SoftReference) hash.get(key);
		if (softRef != null) {
			result = softRef.get();
			if (result == null) {
				// If the item was gabbage collected, remove it from HashMap
				hash.remove(key);
			} else {
				// Else, put the item in the hard cache.
				hardCache.addFirst(result);
				if (hardCache.size() > HARD_SIZE) {
					hardCache.removeLast();
				}
			}

		}

		return result;
	}

	private void expungeStaleEntries() {
		SoftReferenceEntry sv;
		while ((sv = (SoftReferenceEntry) queue.poll()) != null) {
			// a newer value put under the same key stays
			if (hash.get(sv.key) == sv)
				hash.remove(sv.key);
		}
	}

	public Object put(Object key, Object value) {
		expungeStaleEntries();
		SoftReference old = (SoftReference) hash.put(key,
				new SoftReferenceEntry(value, key, queue));
		return old == null ? null : old.get();
	}

	public Object remove(Object key) {
		expungeStaleEntries();
		SoftReference old = (SoftReference) hash.remove(key);
		return old == null ? null : old.get();
	}

	public void clear() {
		hardCache.clear();
		expungeStaleEntries();
		hash.clear();
	}

	public int size() {
		expungeStaleEntries();
		return hash.size();
	}

	/**
	 * AbstractMap methods that iterate entrySet, such as containsKey, equals and toString,
	 * therefore throw UnsupportedOperationException.
	 */
	public Set entrySet() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Carries its key so that expungeStaleEntries can find the map entry after the referent is
	 * gone.
	 */
	private static class SoftReferenceEntry extends SoftReference {
		private final Object key;

		private SoftReferenceEntry(Object element, Object key,
				ReferenceQueue q) {
			super(element, q);
			this.key = key;
		}
	}
}
