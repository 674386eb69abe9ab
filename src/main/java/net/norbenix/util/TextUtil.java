package net.norbenix.util;

/**
 * @功能描述 文本工具
 */
public class TextUtil {

    public static String ifnull(String s, String def) {
        return StringUtil.ifnull(s, def);
    }
}
