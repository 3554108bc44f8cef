/*
 * Least-recently-used list in which each Entry carries its own links and owning cache, so the head
 * is the most recently offered entry and the tail the least. Offering a detached entry inserts it
 * at the head and, once size passes capacity, evicts and returns the tail; offering an entry this
 * cache already owns moves it to the front; an entry owned by another cache is rejected.
 */
package io.renvaza.util;

public class LRUCache<E> {

	public static class Entry<E> {

		public Entry(E value) {
			mValue = value;
		}

		boolean isAttached() {
			return mCache != null;
		}

		boolean isOwnedBy(LRUCache<E> cache) {
			return cache != null && cache == mCache;
		}

		public E getValue() {
			return mValue;
		}

		private final E mValue;
		/**
		 * Null while detached; set by add and cleared by remove, which is how offer tells new
		 * entries from ones already inside.
		 */
		private LRUCache<E> mCache;
		private Entry<E> mNext;
		private Entry<E> mPrev;
	}

	public LRUCache(int capacity) {
		mCapacity = capacity;
	}

	public boolean isEmpty() {
		return mSize == 0;
	}

	public int size() {
		return mSize;
	}

	public Entry<E> offer(Entry<E> entry) {
		if (!entry.isAttached()) {
			add(entry);
			// Example: with capacity 2 and entries A then B offered, offering C makes the size 3,
			// so A, the tail, is removed and returned.
			return mSize > mCapacity ? remove(mTail) : null;
		} else if (entry.isOwnedBy(this)) {
			remove(entry);
			add(entry);
		} else {
			throw new RuntimeException();
		}
		return null;
	}

	private void add(Entry<E> entry) {
		mSize++;
		entry.mCache = this;
		entry.mNext = mHead;
		entry.mPrev = null;
		if (mHead != null) {
			mHead.mPrev = entry;
		}
		mHead = entry;
		if (mTail == null) {
			mTail = entry;
		}
	}

	/**
	 * Unlinks in constant time through the entry's own pointers, moving head or tail when the
	 * entry sits at an end, then detaches it so it can be offered again.
	 */
	public Entry<E> remove(Entry<E> entry) {
		mSize--;
		if (entry.mNext != null) {
			entry.mNext.mPrev = entry.mPrev;
		} else {
			mTail = entry.mPrev;
		}
		if (entry.mPrev != null) {
			entry.mPrev.mNext = entry.mNext;
		} else {
			mHead = entry.mNext;
		}
		entry.mCache = null;
		entry.mNext = null;
		entry.mPrev = null;
		return entry;
	}

	private final int mCapacity;

	private int mSize;
	private Entry<E> mHead;
	private Entry<E> mTail;
}
