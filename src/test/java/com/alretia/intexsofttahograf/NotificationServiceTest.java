/*
 * Checks the content of the foreground notification that NotificationService builds from timer
 * state in PersistantStorage. Each test stores start times relative to the shadow clock and sets
 * IS_APP_FOREGROUND to "false". It then starts the service through start(mode), moves the clock on
 * and inflates the notification's RemoteViews to read its texts, progress bars and visibilities.
 */
package com.alretia.intexsofttahograf;

import static com.alretia.intexsofttahograf.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alretia.intexsofttahograf.service.NotificationService;
import com.alretia.intexsofttahograf.util.PersistantStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * Inflates the big content view of the latest foreground notification into a new FrameLayout,
     * so the test reads the views the service last posted. It has to be called again after the
     * clock moves, because each update posts a new notification.
     */
    private static View expanded(NotificationService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        return notification.bigContentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Builds the service with the notification action and the drive mode (0 for one driver, 1 for
     * two), then runs onCreate and onStartCommand with flags 0 and start id 1.
     */
    private static ServiceController<NotificationService> start(int mode) {
        Intent start = new Intent("com.alretia.tahograf.service.NOTIFICATION_SERVICE").putExtra("EXTRA_DRIVE_MODE", mode);
        return Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void aRunningDriveTimerCountsItsRunOnceWhenARestTimerEndsInTheBackground() {
        // Both the working-time timer and the drive timer are stored as started one hour before
        // the shadow clock's present time.
        String hourAgo = Long.toString(ShadowSystem.currentTimeMillis() - Duration.ofHours(1).toMillis());
        PersistantStorage.addProperty("IS_APP_FOREGROUND", "false");
        PersistantStorage.addProperty("PREFERENCE_DRIVE_TIMER_ENABLED", "true");
        PersistantStorage.addProperty("WT_SYNC_IS_ACTIVE", "true");
        PersistantStorage.addProperty("WT_SYNC_START_TIME", hourAgo);
        PersistantStorage.addProperty("DT_IS_ACTIVE", "true");
        PersistantStorage.addProperty("DT_IS_PAUSED", "false");
        PersistantStorage.addProperty("DT_START_TIME", hourAgo);
        NotificationService service = start(0).get();

        // A rest timer reporting false (ended) while the app is in the background must not make
        // the drive timer count its hour a second time. After one more minute the active drive
        // time reads 01:01, that is 60 + 1 minutes.
        App.getLocalBroadcastManager().sendBroadcast(new Intent("BROADCAST_ACTION_REST_TIMER_ACTIVE").putExtra("BROADCAST_ACTION_REST_TIMER_ACTIVE", false));
        idle();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        idle();
        assertEquals("01:01", text(expanded(service), R.id.textview_notification_drive_time_active));
    }

    @Test
    public void theTwoDriverDailyRestBarStaysFullPast9Hours() {
        PersistantStorage.addProperty("IS_APP_FOREGROUND", "false");
        PersistantStorage.addProperty("DB_SYNC_IS_ACTIVE", "true");
        // In two-driver mode the daily rest started 9 h 30 min ago, which is past the 9-hour mark.
        // The progress bar for 9 h must stay at 100 rather than drop or wrap.
        PersistantStorage.addProperty("DB_SYNC_START_TIME", Long.toString(ShadowSystem.currentTimeMillis() - Duration.ofMinutes(9 * 60 + 30).toMillis()));
        NotificationService service = start(1).get();

        assertEquals(100, ((ProgressBar) expanded(service).findViewById(R.id.db_second_mode_progressbar9)).getProgress());
    }

    @Test
    public void theOngoingNotificationFollowsWorkingTimeAndWarnsInTheBackground() {
        PersistantStorage.addProperty("IS_APP_FOREGROUND", "false");
        PersistantStorage.addProperty("WT_SYNC_IS_ACTIVE", "true");
        PersistantStorage.addProperty("WT_SYNC_IS_PAUSED", "false");
        // Working time started 14 h 44 min 30 s ago. Against a 15-hour limit, 15 min 30 s remain,
        // which shows as 00:15 in both the collapsed and expanded views.
        PersistantStorage.addProperty("WT_SYNC_START_TIME", Long.toString(ShadowSystem.currentTimeMillis() - Duration.ofMinutes(14 * 60 + 44).plusSeconds(30).toMillis()));
        ServiceController<NotificationService> controller = start(0);
        NotificationService service = controller.get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        View collapsed = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("00:15", text(collapsed, R.id.wt_text15));
        View view = expanded(service);
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_wt_notification).getVisibility());
        assertEquals("00:15", text(view, R.id.wt_text15));
        assertEquals(View.VISIBLE, view.findViewById(R.id.wt_layout_warning).getVisibility());
        // The warning flag is also written to storage, not only shown.
        assertEquals("true", PersistantStorage.getProperty("WT_TIME15_WARNING"));

        // 21 more minutes bring the total to 15 h 05 min 30 s, so the alert replaces the warning
        // and shows 00:05 over the limit.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(21));
        idle();
        view = expanded(service);
        assertEquals(View.VISIBLE, view.findViewById(R.id.wt_layout_alert).getVisibility());
        assertEquals("00:05", text(view, R.id.wt_button_alert));
        assertEquals("true", PersistantStorage.getProperty("WT_TIME15_ALERT"));

        // Destroying the service must also remove it from the foreground.
        controller.destroy();
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
