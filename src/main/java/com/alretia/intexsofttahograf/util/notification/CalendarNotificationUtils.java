/*
 * Refreshes the first calendar layout of a notification from flags stored under CALENDAR_SYNC.
 * updateUI reads every flag again, shows this layout and hides the second-mode one. It then shows
 * each button's enabled view or its disabled view, never both. Each of the three pair flags drives
 * two buttons, and each of the two round-10 flags drives one.
 */
package com.alretia.intexsofttahograf.util.notification;

import android.view.View;
import android.widget.RemoteViews;

import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.PersistantStorage;

public class CalendarNotificationUtils {

    private boolean isFirstPairSelected;
    private boolean isSecondPairSelected;
    private boolean isThirdPairSelected;
    private boolean isFirstRound10Selected;
    private boolean isSecondRound10Selected;

    /**
     * A missing property gives null, which Boolean.valueOf turns into false. Any text other than
     * "true", ignoring case, also reads as false, so unset flags show the disabled view.
     */
    private void initProperties() {
        isFirstPairSelected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "FIRST_PAIR")));
        isSecondPairSelected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "SECOND_PAIR")));
        isThirdPairSelected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "THIRD_PAIR")));
        isFirstRound10Selected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "FIRST_ROUND_10")));
        isSecondRound10Selected = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("CALENDAR_SYNC", "SECOND_ROUND_10")));
    }

    public void updateUI(RemoteViews remoteViews) {
        // Flags are reloaded on each call, so the views follow the latest stored selection.
        initProperties();
        // After this call exactly one calendar layout is visible;
        // CalendarSecondModeNotificationUtils sets the opposite pair.
        remoteViews.setViewVisibility(R.id.layout_calendar_notification, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.layout_calendar_second_mode_notification, View.GONE);

        // GONE removes a view from the layout, so switching the two views makes the enabled and
        // disabled forms replace each other in the same place.
        remoteViews.setViewVisibility(R.id.calendar_button_15_1_disabled, isFirstPairSelected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_button_15_1_enabled, isFirstPairSelected ? View.VISIBLE : View.GONE);

        // The first-pair flag also drives the 9_1 button, so 15_1 and 9_1 always switch together;
        // pairs two and three work the same way.
        remoteViews.setViewVisibility(R.id.calendar_button_9_1_disabled, isFirstPairSelected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_button_9_1_enabled, isFirstPairSelected ? View.VISIBLE : View.GONE);

        remoteViews.setViewVisibility(R.id.calendar_button_15_2_disabled, isSecondPairSelected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_button_15_2_enabled, isSecondPairSelected ? View.VISIBLE : View.GONE);

        remoteViews.setViewVisibility(R.id.calendar_button_9_2_disabled, isSecondPairSelected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_button_9_2_enabled, isSecondPairSelected ? View.VISIBLE : View.GONE);

        remoteViews.setViewVisibility(R.id.calendar_button_15_3_disabled, isThirdPairSelected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_button_15_3_enabled, isThirdPairSelected ? View.VISIBLE : View.GONE);

        remoteViews.setViewVisibility(R.id.calendar_button_9_3_disabled, isThirdPairSelected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_button_9_3_enabled, isThirdPairSelected ? View.VISIBLE : View.GONE);

        // These round-10 keys are the same ones the second-mode layout reads, so a selection made
        // there for rounds one and two also shows here.
        remoteViews.setViewVisibility(R.id.calendar_button_10_1_disabled, isFirstRound10Selected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_button_10_1_enabled, isFirstRound10Selected ? View.VISIBLE : View.GONE);

        remoteViews.setViewVisibility(R.id.calendar_button_10_2_disabled, isSecondRound10Selected ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.calendar_button_10_2_enabled, isSecondRound10Selected ? View.VISIBLE : View.GONE);
    }
}
