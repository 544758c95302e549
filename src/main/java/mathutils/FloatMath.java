package mathutils;

/** Math helpers for floats. */
public abstract class FloatMath {

    /** Whether all values are equal. */
    public static boolean allEqual(float[] arr) {
        // Empty and single-element arrays count as all equal.
        if (arr.length <= 1) return true;
        float v = arr[0];
        for (int i = 1; i < arr.length; i++) {
            // Compared with !=, so any NaN makes this return false, even next to another NaN.
            if (arr[i] != v) return false;
        }
        return true;
    }

    /** Euclidean distance between two points. */
    public static float distance(float ax, float ay, float bx, float by) {
        return (float) Math.hypot(bx - ax, by - ay);
    }

    /** Linear interpolation between two values. */
    public static float lerp(float a, float b, float f) {
        return (a * (1.0f - f)) + (b * f);
    }
}
