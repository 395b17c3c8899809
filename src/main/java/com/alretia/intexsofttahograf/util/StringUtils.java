package com.alretia.intexsofttahograf.util;

import android.content.Context;
import android.location.Location;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    /**
     * Day, month and time, e.g. "17.12 16:05": end times run up to 144 h ahead, so the day shows.
     * The clock follows the device's 12/24-hour setting.
     */
    public static String dateToString(Context context, Date date) {
        String pattern = DateFormat.is24HourFormat(context) ? "dd.MM HH:mm" : "dd.MM hh:mm a";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The inverse of the "latitude longitude" text that DriverActivity stores.
     */
    public static Location getLocationFromString(String text) {
        String[] parts = text.trim().split("\\s+");
        Location location = new Location("");
        location.setLatitude(Double.parseDouble(parts[0]));
        location.setLongitude(Double.parseDouble(parts[1]));
        return location;
    }
}
