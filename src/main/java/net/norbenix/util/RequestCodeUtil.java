package net.norbenix.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @功能描述 会话参数: the query "sys_code=..&sys_imei=..&sys_loginName=.." (URL-encoded) the server
 * checks on file and image requests.
 */
public class RequestCodeUtil {

    public static String getRequestCode(Context context) {
        try {
            return "sys_code=" + URLEncoder.encode(ShareUtil.getString(context, "PASSNAME", "code", ""), "utf-8")
                    + "&sys_imei=" + URLEncoder.encode(PhoneUtil.getInstance().getImei(context), "utf-8")
                    + "&sys_loginName=" + URLEncoder.encode(ShareUtil.getString(context, "PASSNAME", "username", ""), "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
