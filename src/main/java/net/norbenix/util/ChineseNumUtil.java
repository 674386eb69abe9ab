/*
 * Converts an int to Chinese numerals.
 */
package net.norbenix.util;

/**
 * @功能描述 阿拉伯数字转中文辅助类
 */

public class ChineseNumUtil {
    /*
     * 数字转化成中文数字字符
     */
    public static String int2ChInt(int num) {
        String[] digits = {"零", "一", "二", "三", "四",
                "五", "六", "七", "八", "九"};
        String[] unit = {"", "十", "百", "千", "万",
                "十", "百", "千", "亿", "十"};
        String strValue = String.valueOf(num);
        StringBuffer strRMB = new StringBuffer();
        for (int i = 0; i < strValue.length(); i++) {
            strRMB.append(digits[Integer.parseInt(String.valueOf(strValue.charAt(i)))]);
        }
        int k = String.valueOf(strRMB).length();
        // Units are inserted from the right: 1005 becomes 一零零五, then 一千零百零十五, and the replacements
        // below reduce it to 一千零五.
        for (int i = k, j = 0; i > 0; i--, j++) {
            strRMB = strRMB.insert(i, unit[j]);
        }
        String s = String.valueOf(strRMB);
        s = s.replaceAll("零[十百千]", "零").replaceAll("零+", "零").replaceAll("零([万亿])", "$1").replaceAll("(.)零$", "$1").replace("亿万", "亿");
        // For 10, 一十零 loses its trailing 零 and then the leading 一, giving 十.
        if (s.startsWith("一十")) {
            s = s.substring(1);
        }
        if (s.endsWith("十零")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
