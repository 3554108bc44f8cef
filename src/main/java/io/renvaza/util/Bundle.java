/*
 * Stores values under string keys, each key holding an ordered list, so repeated puts append
 * rather than replace. Readers fetch by key and position and get null when the key is absent, the
 * index is past the end, or the stored object has another type.
 */
package io.renvaza.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Bundle {

    private final Map<String, List<Object>> mMap = new HashMap<>();

    public final boolean isEmpty() {
        return mMap.isEmpty();
    }

    public final Set<String> keySet() {
        return mMap.keySet();
    }

    public int getItemCount(String key) {
        List<Object> items = mMap.get(key);
        return items != null ? items.size() : 0;
    }

    public byte[] getByteArray(String key) {
        return getByteArray(key, 0);
    }

    /**
     * The index must not be negative, since only the upper bound is checked before List.get.
     * Example: after putByteArray("k", a) then putLong("k", 5), getByteArray("k", 1) returns null
     * because item 1 is a Long.
     */
    public byte[] getByteArray(String key, int index) {
        List<Object> items = mMap.get(key);
        if (items != null && index < items.size()) {
            Object item = items.get(index);
            if (item instanceof byte[]) {
                return (byte[]) item;
            }
        }
        return null;
    }

    public Long getLong(String key) {
        return getLong(key, 0);
    }

    public Long getLong(String key, int index) {
        List<Object> items = mMap.get(key);
        if (items != null && index < items.size()) {
            Object item = items.get(index);
            if (item instanceof Long) {
                return (Long) item;
            }
        }
        return null;
    }

    public void putByteArray(String key, byte[] value) {
        mMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public void putLong(String key, long value) {
        // The long is boxed to Long, which is the type getLong checks for.
        mMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }
}
