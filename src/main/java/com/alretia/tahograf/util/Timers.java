/*
 * Declares only String constants, grouped by blank lines, with no methods. Code reaches them by
 * name or by implementing the interface.
 */
package com.alretia.tahograf.util;

/**
 * Fields of an interface are implicitly public, static and final. These literal-initialised
 * Strings are compile-time constants that Java inlines into the classes using them, so a changed
 * value reaches those classes only when they are recompiled.
 */
public interface Timers {

    /**
     * Most values repeat the constant's name exactly. Code comparing them sees only the string, so
     * renaming a constant changes nothing at run time, while editing its value does.
     */
    String START_TIME = "START_TIME";
    /**
     * TIME_9_MODE and TIME9_MODE hold different strings, "TIME_9_MODE" and "TIME9_MODE", so the
     * two cannot be swapped.
     */
    String TIME_9_MODE = "TIME_9_MODE";
    /**
     * Its value is a short code rather than a copy of its name, like the values in the groups
     * starting at DRIVE_TIME and DRIVER_CARD.
     */
    String WORKING_TIME_21 = "WT21";
    String DRIVE_MODE = "DRIVE_MODE";
    String TIME21_ALERT = "TIME21_ALERT";
    String IS_PAUSED = "IS_PAUSED";
    String TIME21_WARNING = "TIME21_WARNING";
    String IS_CUSTOM_PAUSE = "IS_CUSTOM_PAUSE";
    String TOGGLE_24 = "TOGGLE_24";
    String TIME13_MODE = "TIME13_MODE";
    String TIME13_MODE_ONLY = "TIME13_MODE_ONLY";
    String IS_WT_ACTIVE = "IS_WT_ACTIVE";
    String TIME13_ALERT = "TIME13_ALERT";
    String TIME13_WARNING = "TIME13_WARNING";
    String TIME144_ALERT = "TIME144_ALERT";
    String TIME144_WARNING = "TIME144_WARNING";
    String TIME15_WARNING = "TIME15_WARNING";
    String TIME15_ALERT = "TIME15_ALERT";
    String DRIVE_TIMER_STATE = "DRIVE_TIMER_STATE";
    String TIME15_MODE = "TIME15_MODE";
    String FIRST_PAIR = "FIRST_PAIR";
    String SECOND_PAIR = "SECOND_PAIR";
    String THIRD_PAIR = "THIRD_PAIR";
    String MIN_SPEED = "MIN_SPEED";
    String TIME_RESET = "TIME_RESET";

    String TICK = "TICK";
    String NOTIFICATION_TICK = "NOTIFICATION_TICK";

    String TOTAL_TIME = "TOTAL_TIME";
    String IS_ALARM_ACTIVE = "IS_ALARM_ACTIVE";
    String REST_TIMERS_COUNT = "REST_TIMERS_COUNT";
    String STOPS_COUNT = "STOPS_COUNT";
    String FIRST_ROUND_10 = "FIRST_ROUND_10";
    String SECOND_ROUND_10 = "SECOND_ROUND_10";
    String THIRD_ROUND_10 = "THIRD_ROUND_10";
    String FOURTH_ROUND_10 = "FOURTH_ROUND_10";

    String WEEK_RESET_TIME = "WEEK_RESET_TIME";
    String LAST_WEEK_NUMBER = "LAST_WEEK_NUMBER";
    String ELAPSED_TIME = "ELAPSED_TIME";
    String IS_BUTTON_ANIMATION_CANCELLED = "IS_BUTTON_ANIMATION_CANCELLED";
    String IS_BUTTON_ANIMATION_RUNNING = "IS_BUTTON_ANIMATION_RUNNING";
    String IS_APP_FOREGROUND = "IS_APP_FOREGROUND";
    String BUTTON_WB_ANIMATE = "BUTTON_WB_ANIMATE";
    String BUTTON_DB_ANIMATE = "BUTTON_DB_ANIMATE";

    String DRIVE_CARD_UPDATE = "DRIVE_CARD_UPDATE";

    String TIME24_ALERT = "TIME24_ALERT";
    String TIME24_WARNING = "TIME24_WARNING";
    String TIME24_MODE = "TIME24_MODE";
    String TIME30_MODE = "TIME30_MODE";
    String TIME45_ALERT = "TIME45_ALERT";
    String TOGGLE_45 = "TOGGLE_45";
    String TIME45_MODE = "TIME45_MODE";
    String IS_SCREEN_LOCKED = "IS_SCREEN_LOCKED";
    String TIME11_ALERT = "TIME11_ALERT";
    String TIME11_WARNING = "TIME11_WARNING";
    String TIME11_MODE = "TIME11_MODE";
    String TIME9_ALERT = "TIME9_ALERT";
    String TIME9_WARNING = "TIME9_WARNING";
    String TIME9_MODE = "TIME9_MODE";
    String TIME45_WARNING = "TIME45_WARNING";
    String IS_WARNING_PLAYED = "IS_WARNING_PLAYED";
    String IS_WARNING5_PLAYED = "IS_WARNING5_PLAYED";
    String IS_WARNING30_PLAYED = "IS_WARNING30_PLAYED";
    String IS_ALERT_PLAYED = "IS_ALERT_PLAYED";

    /**
     * Short code values. "DB", "DB9" and "DB_SYNC" are three distinct strings, as are "WT", "WT21"
     * and "WT_SYNC".
     */
    String DRIVE_TIME = "DT";
    String WORKING_TIME = "WT";
    String SHORT_BREAK = "SB";
    String INTER_WEEK_BREAK = "IWT";
    String DAILY_BREAK = "DB";
    String DAILY_BREAK_9 = "DB9";
    String WEEK_BREAK = "WB";
    String WEEK_TIMERS = "WEEK_TIMERS";
    String TIME_LAST_WEEK = "TIME_LAST_WEEK";
    String TIME_CURRENT_WEEK = "TIME_CURRENT_WEEK";


    String DRIVER_CARD = "DC";
    String CALENDAR = "CALENDAR";
    String WORKING_TIME_SYNC = "WT_SYNC";
    String DAILY_BREAK_SYNC = "DB_SYNC";
    String CALENDAR_SYNC = "CALENDAR_SYNC";
    String CALENDAR_SECOND_MODE = "CALENDAR_SECOND_MODE";
    String ACTIVE_COUNT = "ACTIVE_COUNT";
    String IS_ACTIVE = "IS_ACTIVE";
    String TACHOSHIM = "TS";

}
