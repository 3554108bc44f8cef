/*
 * Declares the single id-producing method implemented by generators such as GroupedIdGenerator.
 */
package io.renvaza.util;

public interface IdGenerator {

    long generateId();
}
