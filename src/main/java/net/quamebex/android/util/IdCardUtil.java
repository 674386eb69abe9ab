package net.quamebex.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 居民身份证号码校验: the 18-digit number (6-digit area, birth date yyyyMMdd, 3-digit sequence,
 * check character of ISO 7064 MOD 11-2) and the old 15-digit one (birth date yyMMdd, no check).
 */
public class IdCardUtil {
    /** isCorrect results. */
    public static final int OK = 0, WRONG_FORMAT = 1, WRONG_DATE = 2, WRONG_CHECK = 3;
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECKS = "10X98765432";
    private String idCardNum;

    public IdCardUtil(String idCardNum) {
        setIdCardNum(idCardNum);
    }

    public void setIdCardNum(String idCardNum) {
        this.idCardNum = idCardNum == null ? "" : idCardNum.trim().toUpperCase();
    }

    /** 0 for a valid number, else WRONG_FORMAT, WRONG_DATE or WRONG_CHECK. */
    public int isCorrect() {
        if (!idCardNum.matches("\\d{17}[\\dX]|\\d{15}")) {
            return WRONG_FORMAT;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            if (format.parse(getYear() + birthday().substring(birthday().length() - 4)).getTime()
                    > System.currentTimeMillis()) {
                return WRONG_DATE;
            }
        } catch (ParseException e) {
            return WRONG_DATE;
        }
        if (idCardNum.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idCardNum.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECKS.charAt(sum % 11) != idCardNum.charAt(17)) {
                return WRONG_CHECK;
            }
        }
        return OK;
    }

    /** The birth year, four digits (19yy for a 15-digit number). */
    public String getYear() {
        String b = birthday();
        return b.length() == 8 ? b.substring(0, 4) : "19" + b.substring(0, 2);
    }

    private String birthday() {
        return idCardNum.substring(6, idCardNum.length() == 15 ? 12 : 14);
    }
}
