/*
 * Holds shared string constants, grouped as timer keys, mode and warning flags, and short activity
 * codes. Every field of an interface is implicitly public, static and final, so code can read them
 * as Timers.NAME or by implementing the interface. They are compile-time constants, so Java copies
 * their values into each class that uses them; a changed value reaches those classes only after
 * they are recompiled.
 */
package com.alretia.intexsofttahograf.util;

public interface Timers {
    String CALENDAR = "CALENDAR";
    String CALENDAR_SECOND_MODE = "CALENDAR_SECOND_MODE";
    String DRIVE_TIMER_STATE = "DRIVE_TIMER_STATE";
    String DRIVE_MODE = "DRIVE_MODE";

    String IS_APP_FOREGROUND = "IS_APP_FOREGROUND";
    String IS_BUTTON_ANIMATION_RUNNING = "IS_BUTTON_ANIMATION_RUNNING";
    String IS_BUTTON_ANIMATION_CANCELLED = "IS_BUTTON_ANIMATION_CANCELLED";
    String IS_ALERT_PLAYED = "IS_ALERT_PLAYED";
    String IS_ALARM_ACTIVE = "IS_ALARM_ACTIVE";
    String NOTIFICATION_TICK = "NOTIFICATION_TICK";
    String ELAPSED_TIME = "ELAPSED_TIME";
    String DRIVE_CARD_UPDATE = "DRIVE_CARD_UPDATE";
    String IS_PAUSED = "IS_PAUSED";
    String IS_CUSTOM_PAUSE = "IS_CUSTOM_PAUSE";
    String TOTAL_TIME = "TOTAL_TIME";
    String IS_ACTIVE = "IS_ACTIVE";
    String LAST_WEEK_NUMBER = "LAST_WEEK_NUMBER";

    String TIME_CURRENT_WEEK = "TIME_CURRENT_WEEK";
    String TIME_LAST_WEEK = "TIME_LAST_WEEK";
    String TIME_RESET = "TIME_RESET";

    String TOGGLE_45 = "TOGGLE_45";
    String TOGGLE_24 = "TOGGLE_24";

    String TIME9_MODE = "TIME9_MODE";
    String TIME11_MODE = "TIME11_MODE";
    String TIME13_MODE = "TIME13_MODE";
    String TIME13_MODE_ONLY = "TIME13_MODE_ONLY";
    String TIME24_MODE = "TIME24_MODE";
    String TIME9_WARNING = "TIME9_WARNING";
    String TIME11_WARNING = "TIME11_WARNING";
    String TIME13_WARNING = "TIME13_WARNING";
    String TIME15_WARNING = "TIME15_WARNING";
    String TIME15_ALERT = "TIME15_ALERT";
    String TIME15_MODE = "TIME15_MODE";
    String TIME24_WARNING = "TIME24_WARNING";
    String TIME45_WARNING = "TIME45_WARNING";
    String TIME21_WARNING = "TIME21_WARNING";
    String TIME144_WARNING = "TIME144_WARNING";
    String TIME9_ALERT = "TIME9_ALERT";
    String TIME11_ALERT = "TIME11_ALERT";
    String TIME13_ALERT = "TIME13_ALERT";
    String TIME45_ALERT = "TIME45_ALERT";
    String TIME45_MODE = "TIME45_MODE";
    String TIME21_ALERT = "TIME21_ALERT";
    String TIME144_ALERT = "TIME144_ALERT";
    String TIME24_ALERT = "TIME24_ALERT";
    String TIME30_MODE = "TIME30_MODE";
    String START_TIME = "START_TIME";
    String REST_TIMERS_COUNT = "REST_TIMERS_COUNT";
    String FIRST_PAIR = "FIRST_PAIR";
    String SECOND_PAIR = "SECOND_PAIR";
    String THIRD_PAIR = "THIRD_PAIR";
    String CALENDAR_SYNC = "CALENDAR_SYNC";

    String IS_SCREEN_LOCKED = "IS_SCREEN_LOCKED";
    String IS_WARNING_PLAYED = "IS_WARNING_PLAYED";
    String IS_WARNING30_PLAYED = "IS_WARNING30_PLAYED";
    String IS_WARNING5_PLAYED = "IS_WARNING5_PLAYED";

    String MIN_SPEED = "MIN_SPEED";
    /**
     * Several values are short codes rather than copies of the name, for example WORKING_TIME_SYNC
     * is "WT_SYNC" and DAILY_BREAK_SYNC is "DB_SYNC". Code that looks up the text must use the
     * value, not the name.
     */
    String WORKING_TIME_SYNC = "WT_SYNC";
    String DAILY_BREAK_SYNC = "DB_SYNC";

    String TACHOSHIM = "TS";

    String WORKING_TIME = "WT";
    String DRIVE_TIME = "DT";
    String WEEK_BREAK = "WB";
    String INTER_WEEK_BREAK = "IWT";
    String DAILY_BREAK = "DB";
    String SHORT_BREAK = "SB";
    /**
     * "DB9" differs from DAILY_BREAK's "DB", so the two keys never match each other.
     */
    String DAILY_BREAK_9 = "DB9";
    String WEEK_TIMERS = "WEEK_TIMERS";
    String WEEK_RESET_TIME = "WEEK_RESET_TIME";
    String DRIVER_CARD = "DC";
    String TICK = "TICK";

    String STOPS_COUNT = "STOPS_COUNT";
    String ACTIVE_COUNT = "ACTIVE_COUNT";

    String IS_WT_ACTIVE = "IS_WT_ACTIVE";

    String BUTTON_DB_ANIMATE = "BUTTON_DB_ANIMATE";
    String BUTTON_WB_ANIMATE = "BUTTON_WB_ANIMATE";

    String SECOND_ROUND_10 = "SECOND_ROUND_10";
    String FIRST_ROUND_10 = "FIRST_ROUND_10";
    String THIRD_ROUND_10 = "THIRD_ROUND_10";
    String FOURTH_ROUND_10 = "FOURTH_ROUND_10";

    /**
     * "TIME_9_MODE" and TIME9_MODE's "TIME9_MODE" are different strings despite the similar names.
     */
    String TIME_9_MODE = "TIME_9_MODE";
    String WORKING_TIME_21 = "WT21";
}
