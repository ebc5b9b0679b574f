package com.sonyericsson.walkmate.utils;

/**
 * Math that CLDC 1.1 leaves out.
 */
public class MathUtils {

    /**
     * Round to the nearest whole number, halves upwards: round(3.6) is 4, round(2.4) is 2.
     *
     * @param value Value to round.
     * @return The floor of value + 0.5.
     */
    public static final long round( double value ) {
        return (long) Math.floor( value + 0.5 );
    }
}
