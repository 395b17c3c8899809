/*
 * Formats a millisecond duration as a two-field clock string for two fixed patterns, treating
 * negative input as zero.
 */
package com.alretia.tahograf.util;

public class TimeUtils {

    public static String getFormat(long timeInMillis, String pattern) {
        long hours = -1;
        long min = -1;
        String minString = null;
        String hoursString = null;

        long sec = -1;
        String secString = null;

        if (timeInMillis < 0)
            timeInMillis = 0;
        if (pattern.equals("HH:mm")) {
            // Hours are not wrapped at 24, and minutes come from the remainder. For example,
            // 5,400,000 ms gives 1 h and 90 % 60 = 30 min, so "01:30".
            hours = timeInMillis / (60 * 60 * 1000);
            min = timeInMillis / (60 * 1000) % 60;
            minString = ((min < 10) ? "0" + min : String.valueOf(min));
            minString = ((hours < 10) ? "0" + hours : String.valueOf(hours)) + ":" + minString;
            return minString;
        }
        if (pattern.equals("mm:ss")) {
            // Minutes are not wrapped at 60. For example, 3,725,000 ms is 62 min and 3725 % 60 = 5
            // s, giving "62:05".
            min = timeInMillis / (60 * 1000);
            sec = timeInMillis / 1000 % 60;
            secString = ((sec < 10) ? "0" + sec : String.valueOf(sec));
            minString = ((min < 10) ? "0" + min : String.valueOf(min)) + ":" + secString;
            return minString;
        }
        // Unknown pattern: both parts stay unset
        return hoursString + ":" + minString;
    }

}
