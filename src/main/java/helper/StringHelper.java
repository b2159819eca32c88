package helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number-to-text helpers of the price reports and bid requests.
 */
public class StringHelper {

    /** The value rounded to a whole number, in plain digits (2500.0000000000005 gives "2500"). */
    public static String formatDouble(double value) {
        return BigDecimal.valueOf(value).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    /** Decimal text of the int (15 gives "15"). */
    public static String toStringValue(int value) {
        return String.valueOf(value);
    }
}
