package net.norbenix.util;

/**
 * @功能描述 字符串工具: null and the text "null" (JSON null read through getStr) count as empty.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    public static String ifnull(String s) {
        return ifnull(s, "");
    }

    public static String ifnull(String s, String def) {
        return isEmpty(s) ? def : s;
    }

    /** The first n characters (all of a shorter text; "" for null). */
    public static String subStr(String s, int n) {
        return subString(s, 0, n);
    }

    public static String subString(String s, int start, int end) {
        if (isEmpty(s)) return "";
        end = Math.max(0, Math.min(end, s.length()));
        return s.substring(Math.min(start, end), end);
    }
}
