/*
 * Checks that LongHashMap keeps 50 long keys through growth from a capacity of 4, and that put,
 * get, remove and clear all behave when the keys' low 32 bits are all zero.
 */
package app.cache.longs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LongHashMapTest {

	@Test
	public void putGetRemoveAndGrowth() {
		LongHashMap map = new LongHashMap(4);
		for (long key = -10; key < 40; key++) {
			// Every key is shifted left by 33 bits, so all 50 keys (-10 through 39) share
			// identical low words and only their high bits tell them apart.
			assertNull(map.put(key << 33, "v" + key));
		}
		assertEquals(50, map.size);
		// 50 entries put into a map created with 4 slots leave it at 64.
		assertEquals(64, map.capacity);
		assertEquals("v7", map.get(7L << 33));
		assertEquals("v7", map.put(7L << 33, "seven"));
		assertEquals("seven", map.remove(7L << 33));
		assertNull(map.get(7L << 33));
		assertNull(map.remove(7L << 33));
		assertEquals(49, map.size);
		assertEquals("v-10", map.get(-10L << 33));
		map.clear();
		assertNull(map.get(1L << 33));
	}
}
