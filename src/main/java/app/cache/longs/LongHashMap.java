package app.cache.longs;

import java.util.Arrays;

public final class LongHashMap {

	/**
	 * Bucket count used as the modulus for every index; it must stay positive, since a zero
	 * capacity makes the modulus divide by zero.
	 */
	public int capacity;
	public int threshold;
	public Node[] table;
	public int size;

	public LongHashMap() {
		this(16);
	}

	public LongHashMap(int capacity) {
		this.capacity = capacity;
		// Resize limit above the bucket count, so chains average more than one node before
		// growing: 16 buckets gives 64/3 = 21, and the 22nd distinct key doubles the table to 32.
		threshold = (int) (capacity * 4 / 3);
		table = new Node[capacity];
	}

	public Object get(long key) {
		// Folds the high 32 bits into the low ones and clears the sign bit so the remainder is
		// never negative; key -1 XORs to 0 and lands in bucket 0.
		int index = (int) (((((int) key) ^ ((int) (key >>> 32))) & 0x7FFFFFFF) % capacity);
		Node node = table[index];
		while (node != null) {
			if (node.key == key)
				return node.value;
			else
				node = node.next;
		}
		// Also returned for a key stored with a null value, so callers cannot tell the two apart.
		return null;
	}

	public Object put(long key, Object value) {
		int index = (int) (((((int) key) ^ ((int) (key >>> 32))) & 0x7fffffff) % capacity);
		Node head;
		Node node = head = table[index];
		Object oldValue;
		while (node != null) {
			if (node.key == key) {
				oldValue = node.value;
				node.value = value;
				return oldValue;
			} else
				node = node.next;
		}
		// New keys go at the head of the chain; replacing an existing key leaves size unchanged.
		table[index] = new Node(key, value, head);
		if (++size > threshold)
			rehash(capacity * 2);
		return null;
	}

	public void clear() {
		size = 0;
		Arrays.fill(table, null);
	}
	
	public void ensureCapacity(int expectedSize) {
		// Sizes buckets at five thirds of the expected count, e.g. 30 gives 50, and can shrink the
		// table.
		rehash((int) ((expectedSize * 5) / 3));
	}

	public Object remove(long key) {
		int index = (int) (((((int) key) ^ ((int) (key >>> 32))) & 0x7fffffff) % capacity);
		Node node = table[index];
		Node prev = null;
		while (node != null) {
			Node next = node.next;
			if (node.key == key) {
				if (prev == null)
					table[index] = next;
				else
					prev.next = next;
				size--;
				return node.value;
			} else {
				prev = node;
				node = next;
			}
		}
		return null;
	}

	public void rehash(int newCapacity) {
		Node[] newNodes = new Node[newCapacity];
		for (int n = 0, length = table.length; n < length; n++) {
			Node node = table[n];
			while (node != null) {
				final long key = node.key;
				final int index = (((int) (key >>> 32) ^ (int) key) & 0x7fffffff) % newCapacity;
				final Node next = node.next;

				// Reuses each node and pushes it onto its new bucket's head, so chain order
				// reverses.
				node.next = newNodes[index];
				newNodes[index] = node;
				node = next;
			}
		}
		table = newNodes;
		capacity = newCapacity;
		threshold = (int) (newCapacity * 4 / 3);
	}

	public static final class Node {
		public final long key;
		public Object value;
		public Node next;

		public Node(long key, Object value, Node next) {
			this.key = key;
			this.value = value;
			this.next = next;
		}
	}
}
