package com.fenvatia.android.other;

import java.nio.charset.Charset;
import java.util.Arrays;

public class StringUtil {

    /**
     * 字符串转为GBK字节，末尾补0，交给识别引擎
     */
    public static byte[] convertUnicodeToGbk(String str) {
        if (str == null) {
            return null;
        }
        byte[] gbk = str.getBytes(Charset.forName("GBK"));
        return Arrays.copyOf(gbk, gbk.length + 1);
    }
}
