/*
 * Rounds a value to a given number of decimal places by scaling by a power of ten, rounding to the
 * nearest long with Math.round and scaling back, so 1.25 at one place gives 1.3. Negative places
 * throw IllegalArgumentException.
 */
package app.core;

public abstract class RoundingUtils {

    public static double roundTo(double value, int decimalPlaces) {
        if (decimalPlaces < 0)
            throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, decimalPlaces);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    public static float roundTo(float value, int decimalPlace) {
        if (decimalPlace < 0)
            throw new IllegalArgumentException();
        float factor = (long) Math.pow(10, decimalPlace);
        value = value * factor;
        long tmp = Math.round(value);
        return (float) tmp / factor;
    }
}
