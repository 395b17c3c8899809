package com.alretia.intexsofttahograf.util;

public class TimeUtils {
    /**
     * Only "HH:mm" and "mm:ss" are handled. Negative input becomes 0. The leading field is not
     * wrapped, so 5,430,000 ms gives "01:30" as HH:mm and "90:30" as mm:ss. Any other format
     * yields "null:null".
     */
    public static String getFormat(long milliseconds, String format) {
        if (milliseconds < 0) {
            milliseconds = 0;
        }
        String mHour1Sign = null;
        String mMin1Sign = null;
        String mMin2Sign = null;
        String mSec2Sign = null;
        if (format.equals("HH:mm")) {
            long hour_1 = (milliseconds / 3600000);
            long min_1 = (milliseconds / 60000) % 60;

            mMin1Sign = (min_1 < 10 ? "0" + min_1 : String.valueOf(min_1));
            mHour1Sign = (hour_1 < 10 ? "0" + hour_1 : String.valueOf(hour_1));
        }
        if (format.equals("mm:ss")) {
            long min_2 = (milliseconds / 60000);
            long sec_2 = (milliseconds / 1000) % 60;

            mMin2Sign = (min_2 < 10 ? "0" + min_2 : String.valueOf(min_2));
            mSec2Sign = (sec_2 < 10 ? "0" + sec_2 : String.valueOf(sec_2));

            return mMin2Sign + ":" + mSec2Sign;
        }

        return mHour1Sign + ":" + mMin1Sign;
    }
}
