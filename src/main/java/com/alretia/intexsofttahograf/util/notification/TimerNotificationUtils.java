package com.alretia.intexsofttahograf.util.notification;

import android.widget.RemoteViews;

public interface TimerNotificationUtils {

    /**
     * Hands over the collapsed and the expanded layout that the next updateUI fills.
     */
    void initViews(RemoteViews remoteViewsSmall, RemoteViews remoteViews);

    /**
     * Refreshes the notification views; true means the timer block is shown.
     */
    boolean updateUI();

    void hide();
}
