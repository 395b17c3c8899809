package com.alretia.intexsofttahograf.util.notification;

public interface TimerNotificationUtils {

    /**
     * Refreshes the notification views; true means the timer block is shown.
     */
    boolean updateUI();

    void hide();
}
