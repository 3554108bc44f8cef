/*
 * Declares a single-method callback that receives one value of type A.
 */
package io.renvaza.util;

public interface Callback<A> {

	void call(A data);
}
