/*
 * Rounds a float half up to a fixed number of decimal places.
 */
package tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class PowerMath {
    private PowerMath() {
    }

    /** The value rounded half up to the given number of decimal digits. */
    public static float round(int digits, float value) {
        // Going through Float.toString rounds the float's shortest decimal text, so 2.675f gives
        // 2.68 where its exact binary value would give 2.67; NaN or infinity make the BigDecimal
        // constructor throw NumberFormatException.
        return new BigDecimal(Float.toString(value)).setScale(digits, RoundingMode.HALF_UP).floatValue();
    }
}
