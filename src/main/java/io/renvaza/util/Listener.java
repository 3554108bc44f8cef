/*
 * Declares a single-method receiver for events of type E.
 */
package io.renvaza.util;

public interface Listener<E> {

	void on(E event);
}
