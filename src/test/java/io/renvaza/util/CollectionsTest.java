/*
 * Checks small collection and helper types by driving each one through a short script and
 * asserting the results. The subjects are a four-slot RingBuffer after six appends, an LRUCache of
 * two entries, and a TimedTaskSet whose tasks add more tasks while it runs. The rest are a Bundle
 * that keeps several typed values under one key and a StringHolder that caches what build returns.
 */
package io.renvaza.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class CollectionsTest {
    @Test
    public void ringBufferWrapsAround() {
        RingBuffer<Integer> ring = new RingBuffer<>(Integer.class, 4);
        // Six appends into four slots drop 0 and 1 and leave 2 to 5. Sequences count appends, so
        // the first kept item has sequence 2, and lastSequence is 6, one past the last item's
        // sequence of 5.
        for (int i = 0; i < 6; i++) {
            ring.addLast(i);
        }
        assertEquals(4, ring.size());
        assertEquals(2, ring.firstSequence());
        assertEquals(6, ring.lastSequence());
        assertEquals(2, (int) ring.getByIndex(0));
        assertEquals(5, (int) ring.getByIndex(3));
        assertEquals(3, (int) ring.getBySequence(3));
        assertEquals(5, (int) ring.getLast());
        List<Integer> items = new ArrayList<>();
        ring.forEach(items::add);
        assertEquals(Arrays.asList(2, 3, 4, 5), items);

        // Index 4 is past the size, sequence 1 has been overwritten, and sequence 6 is not yet
        // written.
        assertThrows(IndexOutOfBoundsException.class, () -> ring.getByIndex(4));
        assertThrows(IndexOutOfBoundsException.class, () -> ring.getBySequence(1));
        assertThrows(IndexOutOfBoundsException.class, () -> ring.getBySequence(6));
        ring.clear();
        assertThrows(IndexOutOfBoundsException.class, ring::getLast);
    }

    @Test
    public void lruCacheEvictsLeastRecent() {
        LRUCache<String> cache = new LRUCache<>(2);
        LRUCache.Entry<String> a = new LRUCache.Entry<>("a");
        LRUCache.Entry<String> b = new LRUCache.Entry<>("b");
        LRUCache.Entry<String> c = new LRUCache.Entry<>("c");
        assertNull(cache.offer(a));
        assertNull(cache.offer(b));
        // Offering a again makes it the most recent entry. c therefore evicts b, and offer returns
        // the evicted entry, or null when nothing is evicted.
        assertNull(cache.offer(a));
        assertSame(b, cache.offer(c));
        // b returns and evicts a, which became the least recent entry once c went in.
        assertSame(a, cache.offer(b));
        assertEquals(2, cache.size());
        // b is still held by the first cache, and offering it to another cache throws.
        assertThrows(RuntimeException.class, () -> new LRUCache<String>(2).offer(b));
    }

    private static TimedTask<List<String>> task(long time, String name) {
        return new TimedTask<List<String>>(time) {
            @Override
            public void run(List<String> ran) {
                ran.add(name);
            }
        };
    }

    @Test
    public void timedTasksRunInDueOrder() {
        TimedTaskSet<List<String>> tasks = new TimedTaskSet<>();
        tasks.add(task(20, "b"));
        tasks.add(task(10, "a"));
        tasks.add(task(20, "c"));
        tasks.add(new TimedTask<List<String>>(30) {
            @Override
            public void run(List<String> ran) {
                ran.add("d");
                tasks.add(task(25, "due"));
                tasks.add(task(40, "later"));
            }
        });
        List<String> ran = new ArrayList<>();
        // Runs every task due at or before 30 in time order, with ties in order of adding (b
        // before c). Tasks added during the run join it when due (25) and stay behind when not
        // (40).
        tasks.run(30, ran);
        assertEquals(Arrays.asList("a", "b", "c", "d", "due"), ran);
        // Only the task at 40 is left.
        assertEquals(40, tasks.iterator().next().getTime());
    }

    @Test
    public void bundleHoldsMixedValuesUnderOneKey() {
        byte[] bytes = {1, 2};
        Bundle bundle = new Bundle();
        bundle.putLong("k", 1);
        bundle.putByteArray("k", bytes);
        bundle.putLong("k", 2);
        // Three items sit under k: a long, a byte array and a long. The getters without an index
        // read item 0 and give null when it holds another type.
        assertEquals(3, bundle.getItemCount("k"));
        assertEquals(1L, (long) bundle.getLong("k"));
        assertNull(bundle.getByteArray("k"));
        // The indexed getters pick the item by position: null for a wrong type, and null for index
        // 3, which is past the end.
        assertSame(bytes, bundle.getByteArray("k", 1));
        assertNull(bundle.getLong("k", 1));
        assertEquals(2L, (long) bundle.getLong("k", 2));
        assertNull(bundle.getLong("k", 3));
        assertNull(bundle.getLong("missing"));
    }

    @Test
    public void stringHolderBuildsOnceUntilCleared() {
        int[] builds = {0};
        StringHolder holder = new StringHolder() {
            @Override
            protected String build() {
                // Counts calls to build, so the test sees one build before clear and another after
                // it.
                return "v" + ++builds[0];
            }
        };
        assertTrue(holder.isEmpty());
        assertEquals("v1", holder.toString());
        assertEquals("v1", holder.toString());
        holder.clear();
        assertEquals("v2", holder.toString());
    }
}
