/*
 * BigDecimal helpers for rounding, arithmetic and comparison. round only lowers a scale, never
 * raises it; add, sub and the mul forms taking digits go through it, rounding half up unless a
 * mode is given, while div always sets the scale given. Comparisons use compareTo, so values equal
 * in value but not in scale match.
 */
package io.renvaza.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

    /**
     * Shared zero used by the zero checks below.
     */
    public static final BigDecimal O = BigDecimal.ZERO;

    /**
     * Example: round(1.2, 3, HALF_UP) keeps 1.2 at scale 1 instead of padding to 1.200, while
     * round(1.2345, 2, HALF_UP) gives 1.23.
     */
    public static BigDecimal round(BigDecimal number, int digits, RoundingMode roundingMode) {
        return number.scale() <= digits ? number : number.setScale(digits, roundingMode);
    }

    /**
     * UP rounds away from zero, so up(-1.231, 2) is -1.24, whereas ceil(-1.231, 2) gives -1.23.
     */
    public static BigDecimal up(BigDecimal number, int digits) {
        return round(number, digits, RoundingMode.UP);
    }

    public static BigDecimal down(BigDecimal number, int digits) {
        return round(number, digits, RoundingMode.DOWN);
    }

    public static BigDecimal ceil(BigDecimal number, int digits) {
        return round(number, digits, RoundingMode.CEILING);
    }

    public static BigDecimal floor(BigDecimal number, int digits) {
        return round(number, digits, RoundingMode.FLOOR);
    }

    /**
     * The half modes differ only on an exact tie: halfUp(2.345, 2) gives 2.35, halfDown gives
     * 2.34, and halfEven gives 2.34 because 4 is even.
     */
    public static BigDecimal halfUp(BigDecimal number, int digits) {
        return round(number, digits, RoundingMode.HALF_UP);
    }

    public static BigDecimal halfDown(BigDecimal number, int digits) {
        return round(number, digits, RoundingMode.HALF_DOWN);
    }

    public static BigDecimal halfEven(BigDecimal number, int digits) {
        return round(number, digits, RoundingMode.HALF_EVEN);
    }

    // +

    public static BigDecimal add(BigDecimal a, BigDecimal b, int digits) {
        return halfUp(a.add(b), digits);
    }

    // -

    public static BigDecimal sub(BigDecimal a, BigDecimal b, int digits) {
        return halfUp(a.subtract(b), digits);
    }

    // *

    public static BigDecimal mul(long a, BigDecimal b) {
        // No rounding: the product keeps the scale of b, so mul(3, 1.25) is 3.75.
        return BigDecimal.valueOf(a).multiply(b);
    }

    public static BigDecimal mul(long a, BigDecimal b, int digits) {
        return mul(BigDecimal.valueOf(a), b, digits);
    }

    public static BigDecimal mul(BigDecimal a, long b) {
        return a.multiply(BigDecimal.valueOf(b));
    }

    public static BigDecimal mul(BigDecimal a, long b, int digits) {
        return mul(a, BigDecimal.valueOf(b), digits);
    }

    public static BigDecimal mul(BigDecimal a, BigDecimal b, int digits) {
        return halfUp(a.multiply(b), digits);
    }

    public static BigDecimal mul(BigDecimal a, BigDecimal b, int digits, RoundingMode roundingMode) {
        return round(a.multiply(b), digits, roundingMode);
    }

    // /

    public static BigDecimal div(BigDecimal a, BigDecimal b, int digits, RoundingMode roundingMode) {
        // Unlike round, divide always returns exactly digits places, so divHalfUp(1, 4, 4) is
        // 0.2500; a zero divisor throws ArithmeticException.
        return a.divide(b, digits, roundingMode);
    }

    public static BigDecimal divUp(BigDecimal a, BigDecimal b, int digits) {
        return div(a, b, digits, RoundingMode.UP);
    }

    public static BigDecimal divDown(BigDecimal a, BigDecimal b, int digits) {
        return div(a, b, digits, RoundingMode.DOWN);
    }

    public static BigDecimal divHalfUp(BigDecimal a, BigDecimal b, int digits) {
        return div(a, b, digits, RoundingMode.HALF_UP);
    }

    public static BigDecimal divHalfDown(BigDecimal a, BigDecimal b, int digits) {
        return div(a, b, digits, RoundingMode.HALF_DOWN);
    }

    public static boolean greater(BigDecimal a, BigDecimal b) {
        return a.compareTo(b) > 0;
    }

    public static boolean greaterOrEquals(BigDecimal a, BigDecimal b) {
        return a.compareTo(b) >= 0;
    }

    public static boolean lower(BigDecimal a, BigDecimal b) {
        return a.compareTo(b) < 0;
    }

    public static boolean lowerOrEquals(BigDecimal a, BigDecimal b) {
        return a.compareTo(b) <= 0;
    }

    /**
     * compareTo ignores scale, so equals(2.0, 2.00) is true even though BigDecimal.equals would
     * say false.
     */
    public static boolean equals(BigDecimal a, BigDecimal b) {
        return a.compareTo(b) == 0;
    }

    /**
     * A null argument yields false here instead of reaching compareTo.
     */
    public static boolean equalsZero(BigDecimal a) {
        // Compare by value so that zeros of any scale (e.g. 0.00) match
        return a != null && O.compareTo(a) == 0;
    }

    public static boolean greaterThanZero(BigDecimal a) {
        return O.compareTo(a) < 0;
    }
}
