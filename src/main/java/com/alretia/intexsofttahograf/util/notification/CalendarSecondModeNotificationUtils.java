/*
 * Counterpart of CalendarNotificationUtils for the second calendar layout. updateUI reads four
 * round-10 flags from CALENDAR_SYNC storage, shows this layout and hides the first one. For each
 * of four buttons it shows the enabled view when the flag is set and the disabled view otherwise.
 */
package com.alretia.intexsofttahograf.util.notification;

import android.view.View;
import android.widget.RemoteViews;

import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.PersistantStorage;

public class CalendarSecondModeNotificationUtils {

    private String timerId = "CALENDAR_SECOND_MODE";

    private boolean isFirstRound10Selected;
    private boolean isSecondRound10Selected;
    private boolean isThirdRound10Selected;
    private boolean isFourthRound10Selected;

    private void initProperties() {
        // The first two keys are the ones CalendarNotificationUtils also reads, so both layouts
        // agree on rounds one and two. Missing values and any text other than "true" read as
        // false.
        isFirstRound10Selected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "FIRST_ROUND_10")));
        isSecondRound10Selected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "SECOND_ROUND_10")));
        isThirdRound10Selected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "THIRD_ROUND_10")));
        isFourthRound10Selected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "FOURTH_ROUND_10")));
    }

    public void updateUI(RemoteViews remoteViews) {
        initProperties();
        // These two calls invert those in CalendarNotificationUtils.updateUI, so whichever
        // updateUI ran last decides which layout shows.
        remoteViews.setViewVisibility(R.id.layout_calendar_notification, View.GONE);
        remoteViews.setViewVisibility(R.id.layout_calendar_second_mode_notification, View.VISIBLE);

        // Each flag switches one enabled/disabled pair; a false flag leaves the disabled view
        // visible.
        remoteViews.setViewVisibility(R.id.calendar_second_mode_button_10_1_disabled, isFirstRound10Selected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_second_mode_button_10_1_enabled, isFirstRound10Selected ? View.VISIBLE : View.GONE);

        remoteViews.setViewVisibility(R.id.calendar_second_mode_button_10_2_disabled, isSecondRound10Selected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_second_mode_button_10_2_enabled, isSecondRound10Selected ? View.VISIBLE : View.GONE);

        remoteViews.setViewVisibility(R.id.calendar_second_mode_button_10_3_disabled, isThirdRound10Selected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_second_mode_button_10_3_enabled, isThirdRound10Selected ? View.VISIBLE : View.GONE);

        remoteViews.setViewVisibility(R.id.calendar_second_mode_button_10_4_disabled, isFourthRound10Selected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_second_mode_button_10_4_enabled, isFourthRound10Selected ? View.VISIBLE : View.GONE);
    }
}
