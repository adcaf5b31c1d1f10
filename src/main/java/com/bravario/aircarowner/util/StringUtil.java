/*
 * Formats a double with at most two decimals and parses an int, falling back to a given default.
 */
package com.bravario.aircarowner.util;

import java.text.DecimalFormat;

public class StringUtil {

    /**
     * double 转String 保留小数点后最多2位
     *
     * @param num
     * @return
     */
    public static String double2Str(double num) {
        // "#.##" drops trailing zeros and uses the default locale's symbols, so 5.0 gives "5",
        // 2.50 gives "2.5" and 1.005 rounds to two places.
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(num);
    }

    public static int stringToInt(String str, int defaultInt) {
        try {
            // Null, empty, non-numeric or out-of-range text all give defaultInt, e.g. "12a"
            // returns the default.
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultInt;
        }
    }

}
