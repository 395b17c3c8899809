/*
 * Drives the IWB section of the timers notification from the stored state of the timer kept under
 * id "IWT". Each updateUI call first reloads the active, paused and played flags from
 * PersistantStorage. It then reads the elapsed time through calculateTime and shows one of three
 * states against the 144-hour limit: a reminder with the time left, a warning once less than
 * timeWarning remains, or an alert with the overrun. The warning and alert sounds play only while
 * their stored flag is false, and each flag is written true just before its sound plays.
 */
package com.alretia.tahograf.util.notification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.alretia.tahograf.App;
import com.alretia.tahograf.R;
import com.alretia.tahograf.util.PersistantStorage;

public class TimerIWBNotificationUtils extends AbstractTimerNotificationUtils {

	private TimersNotificationManager notificationManager;

	/**
	 * Prefix for every stored property of this timer, passed to each
	 * PersistantStorage.getPropertyName call.
	 */
	private String timerId = "IWT";
	// 144-hour limit
	private long time144 = App.isDebug() ? 14000 : 518400000;
	/**
	 * Kept only in memory and never reloaded by initTimerPreferences, so they carry over between
	 * calls on the same instance and gate the sounds together with the stored flags.
	 */
	private boolean isAlertVisible, isReminderVisible, isWarningVisible;
	private boolean isWarning144Played, isAlert144Played;

	public TimerIWBNotificationUtils(@NonNull TimersNotificationManager notificationManager,
										@NonNull Context context) {
		super(context);
		this.notificationManager = notificationManager;
	}

	public String getTimerId() {
		return timerId;
	}

	/**
	 * Writes the stored copy too, because initTimerPreferences replaces the field from storage at
	 * the start of every updateUI; without the write the next reload would turn it back to false.
	 */
	private void setWarning144Played(boolean isWarning144Played) {
		this.isWarning144Played = isWarning144Played;
		PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME144_WARNING"),
				Boolean.toString(isWarning144Played));
	}

	private void setAlert144Played(boolean isAlert144Played) {
		this.isAlert144Played = isAlert144Played;
		PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME144_ALERT"),
				Boolean.toString(isAlert144Played));
	}

	@Override
	protected void initTimerPreferences() {
		super.initTimerPreferences();
		// Boolean.valueOf returns false for a missing key, so a timer with no stored state counts
		// as inactive and unpaused.
		isActive = Boolean.valueOf(PersistantStorage.getProperty(
				PersistantStorage.getPropertyName(timerId, "IS_ACTIVE")));
		isPaused = Boolean.valueOf(PersistantStorage.getProperty(
				PersistantStorage.getPropertyName(timerId, "IS_PAUSED")));

		String isWarning144Played = PersistantStorage.getProperty(
				PersistantStorage.getPropertyName(timerId, "TIME144_WARNING"));
		this.isWarning144Played = isWarning144Played != null?
				Boolean.valueOf(isWarning144Played): false;
		String isAlert144Played = PersistantStorage.getProperty(
				PersistantStorage.getPropertyName(timerId, "TIME144_ALERT"));
		this.isAlert144Played = isAlert144Played != null?
				Boolean.valueOf(isAlert144Played): false;
	}

	@Override
	public boolean updateUI() {
		initTimerPreferences();

		boolean isNotificationVisible = false;

		if (isActive && !isPaused) {
			isNotificationVisible = true;

			setViewVisibility(R.id.layout_iwb_notification, View.VISIBLE);

			long currentTime = calculateTime(timerId);
			setTextViewText(R.id.text_layout_iwb_total_time, formatTime(currentTime));

			// Before the limit the bar shows the elapsed share of time144; with the release value,
			// 72 hours elapsed gives 259200000 * 100 / 518400000 = 50.
			if (currentTime < time144) {
				int timePercent = Math.round(currentTime * 100.0F / time144);
				setProgressBar(R.id.iwb_progressbar144, 100, timePercent, false);

				// The warning phase starts once the time left falls under timeWarning; until then
				// the reminder shows the time left.
				if (time144 - currentTime < timeWarning) {
					setViewVisibility(R.id.iwb_layout_alert, View.GONE);
					isAlertVisible = false;
					if (timeWarning >= time144 - currentTime) {
						// The sound plays once, on the first pass that shows the warning, and only
						// if the stored flag is unset and isInTimeBounds accepts the time left.
						if (!isWarningVisible && !isWarning144Played
								&& isInTimeBounds(time144 - currentTime, timeWarning)) {
							setWarning144Played(true);
							playWarning();
						}
						setViewVisibility(R.id.iwb_layout_warning, View.VISIBLE);
						isWarningVisible = true;
						setTextViewText(R.id.iwb_button_reminder, formatTime(time144 - currentTime));
					}
				} else {
					setViewVisibility(R.id.iwb_layout_reminder, View.VISIBLE);
					isReminderVisible = true;
					setTextViewText(R.id.iwb_button_reminder, formatTime(time144 - currentTime));
					setViewVisibility(R.id.iwb_layout_warning, View.GONE);
					isWarningVisible = false;
				}
				setViewVisibility(R.id.iwb_layout_alert, View.GONE);
				isAlertVisible = false;
			} else if (currentTime >= time144) {
				setProgressBar(R.id.iwb_progressbar144, 100, 100, false);
				setViewVisibility(R.id.iwb_layout_reminder, View.GONE);
				isReminderVisible = false;
				setViewVisibility(R.id.iwb_layout_warning, View.GONE);
				isWarningVisible = false;
				if (!isAlertVisible && !isPaused && currentTime >= time144
						&& !isAlert144Played && isInTimeBounds(time144, currentTime)) {
					setAlert144Played(true);
					playAlert();
				}
				setViewVisibility(R.id.iwb_layout_alert, View.VISIBLE);
				setTextViewText(R.id.iwb_button_alert, formatTime(calculateTime(timerId) - time144));
				isAlertVisible = true;
			}
		} else {
			setViewVisibility(R.id.layout_iwb_notification, View.GONE);
		}

		return isNotificationVisible;
	}

	@Override
	public void hide() {
		setViewVisibility(R.id.layout_iwb_notification, View.GONE);
	}
}
