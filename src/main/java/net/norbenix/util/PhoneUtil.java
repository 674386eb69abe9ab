package net.norbenix.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * @功能描述 设备标识 (sent as sys_imei): the telephony device id, else the Android id; never null.
 */
public class PhoneUtil {
    private static final PhoneUtil instance = new PhoneUtil();

    public static PhoneUtil getInstance() {
        return instance;
    }

    @SuppressWarnings("deprecation")
    public String getImei(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (RuntimeException e) {
            // no permission or no telephony
        }
        if (StringUtil.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return StringUtil.isEmpty(id) ? "000000000000000" : id;
    }
}
