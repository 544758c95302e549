package mathutils;

/** Utilitários matemáticos. */
public abstract class FloatMath {

    /** Verifica se todos os valores são iguais. */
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

    /** Distância euclidiana entre dois pontos. */
    public static float distance(float ax, float ay, float bx, float by) {
        return (float) Math.hypot(bx - ax, by - ay);
    }

    /** Interpolação linear entre dois valores. */
    public static float lerp(float a, float b, float f) {
        return (a * (1.0f - f)) + (b * f);
    }
}
