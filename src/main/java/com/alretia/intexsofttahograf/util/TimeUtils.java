/*
 * Formats a millisecond duration as zero-padded "HH:mm" or "mm:ss" text; negative input counts as
 * 0. The hours and minutes fields do not wrap, so 5,400,000 ms gives "01:30", 90,000,000 ms gives
 * "25:00", and 3,725,000 ms in "mm:ss" gives "62:05".
 */
package com.alretia.intexsofttahograf.util;

public class TimeUtils {
    public static String getFormat(long milliseconds, String format) {
        if (milliseconds < 0) {
            milliseconds = 0;
        }
        String hoursText = null;
        String minutesText = null;
        String wholeMinutesText = null;
        String secondsText = null;
        if (format.equals("HH:mm")) {
            long hours = (milliseconds / 3600000);
            long minutes = (milliseconds / 60000) % 60;

            minutesText = (minutes < 10 ? "0" + minutes : String.valueOf(minutes));
            hoursText = (hours < 10 ? "0" + hours : String.valueOf(hours));
        }
        if (format.equals("mm:ss")) {
            long wholeMinutes = (milliseconds / 60000);
            long seconds = (milliseconds / 1000) % 60;

            wholeMinutesText = (wholeMinutes < 10 ? "0" + wholeMinutes : String.valueOf(wholeMinutes));
            secondsText = (seconds < 10 ? "0" + seconds : String.valueOf(seconds));

            return wholeMinutesText + ":" + secondsText;
        }

        return hoursText + ":" + minutesText;
    }
}
