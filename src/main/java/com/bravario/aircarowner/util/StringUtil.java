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
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(num);
    }

    public static int stringToInt(String str, int defaultInt) {
        try {
            int int1 = Integer.valueOf(str);
            return int1;
        } catch (Exception e) {
            return defaultInt;
        }
    }

}
