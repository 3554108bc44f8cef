/*
 * Rounds to multiples of an increment.
 */
package io.renvaza.util;

public class LongUtils {

    public static long lastValue(long value, long increment) {
        // Example: lastValue(17, 5) is 15 and nextValue gives 20; integer division rounds toward
        // zero, so lastValue(-7, 5) is -5.
        return value / increment * increment;
    }

    public static long nextValue(long value, long increment) {
        return lastValue(value, increment) + increment;
    }
}
