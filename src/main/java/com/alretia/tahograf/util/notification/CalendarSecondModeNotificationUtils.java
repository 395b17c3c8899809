/*
 * Counterpart for the second calendar mode: it hides the first calendar layout and shows the
 * second-mode layout. It then switches four 10 buttons between enabled and disabled views, using
 * CALENDAR_SYNC flags re-read on each updateUI.
 */
package com.alretia.tahograf.util.notification;

import android.view.View;
import android.widget.RemoteViews;

import com.alretia.tahograf.R;
import com.alretia.tahograf.util.PersistantStorage;

public class CalendarSecondModeNotificationUtils {

    private String timerId = "CALENDAR_SECOND_MODE";

    private boolean isFirstRound10Selected;
    private boolean isSecondRound10Selected;
    private boolean isThirdRound10Selected;
    private boolean isFourthRound10Selected;

    /**
     * The first two keys match those read by CalendarNotificationUtils, so those selections show
     * in both modes. Missing values read as false.
     */
    private void initProperties(){
        isFirstRound10Selected =  Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "FIRST_ROUND_10")));
        isSecondRound10Selected =  Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "SECOND_ROUND_10")));
        isThirdRound10Selected =  Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "THIRD_ROUND_10")));
        isFourthRound10Selected =  Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "FOURTH_ROUND_10")));
    }

    public void updateUI(RemoteViews remoteViews){

        initProperties();

        // These visibilities are the reverse of those CalendarNotificationUtils sets, so running
        // that utility afterwards switches the layouts back.
        remoteViews.setViewVisibility(R.id.layout_calendar_notification, View.GONE);
        remoteViews.setViewVisibility(R.id.layout_calendar_second_mode_notification, View.VISIBLE);

        // Each flag shows exactly one view of its pair. For example, FIRST_ROUND_10 = "true" hides
        // 10_1_disabled and shows 10_1_enabled.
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
