/*
 * Shows the first calendar layout in a notification and hides the second-mode layout. It then
 * switches each calendar button between an enabled and a disabled view, using selection flags
 * stored under CALENDAR_SYNC. updateUI re-reads the flags on every call, so the views match
 * storage at that moment. Each button is a pair of views, and exactly one of the pair is visible.
 */
package com.alretia.tahograf.util.notification;

import android.view.View;
import android.widget.RemoteViews;

import com.alretia.tahograf.R;
import com.alretia.tahograf.util.PersistantStorage;

public class CalendarNotificationUtils {

    private boolean isFirstPairSelected;
    private boolean isSecondPairSelected;
    private boolean isThirdPairSelected;
    private boolean isFirstRound10Selected;
    private boolean isSecondRound10Selected;

    /**
     * Boolean.valueOf returns false for a missing (null) or non-"true" value, so an unsaved
     * selection shows as disabled. FIRST_ROUND_10 and SECOND_ROUND_10 use the same keys as
     * CalendarSecondModeNotificationUtils.
     */
    private void initProperties(){
        isFirstPairSelected =  Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "FIRST_PAIR")));
        isSecondPairSelected =  Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "SECOND_PAIR")));
        isThirdPairSelected =  Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "THIRD_PAIR")));
        isFirstRound10Selected =  Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "FIRST_ROUND_10")));
        isSecondRound10Selected =  Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "SECOND_ROUND_10")));
    }

    public void updateUI(RemoteViews remoteViews){

        initProperties();

        // This utility and the second-mode one set these two layouts to opposite visibilities on
        // the same ids. Whichever updateUI runs last decides which layout shows.
        remoteViews.setViewVisibility(R.id.layout_calendar_notification, View.VISIBLE);

        remoteViews.setViewVisibility(R.id.layout_calendar_second_mode_notification, View.GONE);

        // One flag drives both the 15 and the 9 button of a pair, so both appear selected or
        // neither does; the same holds for the second and third pairs.
        remoteViews.setViewVisibility(R.id.calendar_button_15_1_disabled, isFirstPairSelected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_button_15_1_enabled, isFirstPairSelected ? View.VISIBLE : View.GONE);

        remoteViews.setViewVisibility(R.id.calendar_button_9_1_disabled, isFirstPairSelected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_button_9_1_enabled,  isFirstPairSelected ? View.VISIBLE : View.GONE);

        remoteViews.setViewVisibility(R.id.calendar_button_15_2_disabled, isSecondPairSelected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_button_15_2_enabled, isSecondPairSelected ? View.VISIBLE : View.GONE);

        remoteViews.setViewVisibility(R.id.calendar_button_9_2_disabled, isSecondPairSelected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_button_9_2_enabled, isSecondPairSelected ? View.VISIBLE : View.GONE);

        remoteViews.setViewVisibility(R.id.calendar_button_15_3_disabled, isThirdPairSelected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_button_15_3_enabled, isThirdPairSelected ? View.VISIBLE : View.GONE);

        remoteViews.setViewVisibility(R.id.calendar_button_9_3_disabled, isThirdPairSelected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_button_9_3_enabled, isThirdPairSelected ? View.VISIBLE : View.GONE);

        // Each 10 button has its own flag, separate from the pairs.
        remoteViews.setViewVisibility(R.id.calendar_button_10_1_disabled, isFirstRound10Selected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_button_10_1_enabled, isFirstRound10Selected ? View.VISIBLE : View.GONE);

        remoteViews.setViewVisibility(R.id.calendar_button_10_2_disabled, isSecondRound10Selected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_button_10_2_enabled, isSecondRound10Selected ? View.VISIBLE : View.GONE);
    }
}
