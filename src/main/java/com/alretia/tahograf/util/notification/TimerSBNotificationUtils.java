/*
 * Drives the SB break section of the timers notification for the timer stored under id "SB". Each
 * updateUI call reloads the active, paused, 30-minute-mode and both played flags from
 * PersistantStorage. It then reads the elapsed time through calculateTime and sets labels, two
 * progress bars, button states and the alert layout for one of three phases: before time15,
 * between time15 and time45, and from time45 on. The 15-minute warning and 45-minute alert sounds
 * play only while their stored flag is false, and each flag is written true just before its sound
 * plays.
 */
package com.alretia.tahograf.util.notification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.alretia.tahograf.App;
import com.alretia.tahograf.R;
import com.alretia.tahograf.util.PersistantStorage;
import com.alretia.tahograf.util.TimeUtils;

public class TimerSBNotificationUtils extends AbstractTimerNotificationUtils {

	private TimersNotificationManager notificationManager;

	private String timerId = "SB";
	/**
	 * Reloaded from the TIME30_MODE property on every updateUI call; it picks the button label and
	 * the layout of each phase.
	 */
	private boolean time30Mode = false;
	/**
	 * Debug thresholds last only seconds, so debug builds show minutes and seconds, while release
	 * builds show hours and minutes.
	 */
	private String timeFormatText = App.isDebug() ? "mm:ss" : "HH:mm";
	private String timeFormatAlert = App.isDebug() ? "mm:ss" : "HH:mm";
	// break thresholds
	private long time15 = App.isDebug() ? 15000 : 900000;
	/**
	 * Threshold that the phases compare against; both modes set it from time45_45 before any
	 * comparison.
	 */
	private long time45 = App.isDebug() ? 45000 : 2700000;
	private long time45_45 = App.isDebug() ? 45000 : 2700000;
	private long time45_30 = App.isDebug() ? 30000 : 1800000;
	/**
	 * Saved through the setters below and reread on each call, so once a flag is stored its sound
	 * does not play again.
	 */
	private boolean isAlert15Played, isAlert45Played;
	/**
	 * Kept in memory only; it holds back the 45-minute alert sound while the alert layout is
	 * already shown on this instance.
	 */
	private boolean isAlertVisible;

	public TimerSBNotificationUtils(@NonNull TimersNotificationManager notificationManager,
									@NonNull Context context) {
		super(context);
		this.notificationManager = notificationManager;
	}

	public String getTimerId() {
		return timerId;
	}

	/**
	 * Writes the stored copy as well, because initTimerPreferences replaces the field from storage
	 * at the start of every updateUI call.
	 */
	private void setAlert15Played(boolean isAlert15Played) {
		this.isAlert15Played = isAlert15Played;
		PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME15_ALERT"),
				Boolean.toString(isAlert15Played));
	}

	private void setAlert45Played(boolean isAlert45Played) {
		this.isAlert45Played = isAlert45Played;
		PersistantStorage.addProperty(PersistantStorage.getPropertyName(timerId, "TIME45_ALERT"),
				Boolean.toString(isAlert45Played));
	}

	@Override
	protected void initTimerPreferences() {
		super.initTimerPreferences();
		isActive = Boolean.valueOf(PersistantStorage.getProperty(
				PersistantStorage.getPropertyName(timerId, "IS_ACTIVE")));
		isPaused = Boolean.valueOf(PersistantStorage.getProperty(
				PersistantStorage.getPropertyName(timerId, "IS_PAUSED")));
		time30Mode = Boolean.valueOf(PersistantStorage.getProperty(
				PersistantStorage.getPropertyName(timerId, "TIME30_MODE")));

		String isReminder15Played = PersistantStorage.getProperty(
				PersistantStorage.getPropertyName(timerId, "TIME15_ALERT"));
		// A missing key reads as false, so a timer with no stored flags has played neither sound.
		this.isAlert15Played = isReminder15Played != null?
				Boolean.valueOf(isReminder15Played): false;
		String isReminder45Played = PersistantStorage.getProperty(
				PersistantStorage.getPropertyName(timerId, "TIME45_ALERT"));
		this.isAlert45Played = isReminder45Played != null?
				Boolean.valueOf(isReminder45Played): false;
	}

	@Override
	public boolean updateUI() {
		initTimerPreferences();

		boolean isNotificationVisible = false;

		// An inactive or paused timer hides the whole section, and the method returns false.
		if (isActive && !isPaused) {
			isNotificationVisible = true;

			setViewVisibility(R.id.layout_sb_notification, View.VISIBLE);

			long currentTime = calculateTime(timerId);
			setTextViewText(R.id.text_layout_sb_total_time, formatTime(currentTime, timeFormatAlert));
			// In 30-minute mode the button label changes, and this branch never plays the
			// 15-minute warning sound.
			if (time30Mode) {
				setTextViewText(R.id.sb_button45, App.appInstance.getBaseContext().getString(R.string.text_timer_sb_30));
				time45 = time45_45;
				if (currentTime < time15) {
					setTextViewText(R.id.sb_text15, formatTime(time15 - currentTime, timeFormatText));

					// Shows progress through the first segment; for example, 450000 ms of 900000
					// gives 50.
					int time15Percent = Math.round(currentTime * 100.0F / time15);
					setProgressBar(R.id.sb_progressbar15, 100, time15Percent, false);

					setViewVisibility(R.id.sb_button15_enabled, View.VISIBLE);
					setViewVisibility(R.id.sb_button15_disabled, View.GONE);
					setViewVisibility(R.id.sb_layout_alert, View.GONE);
					isAlertVisible = false;
				} else if (currentTime < time45 && currentTime >= time15) {
					setTextViewText(R.id.sb_text15, formatTime(0, timeFormatText));
					setTextViewText(R.id.sb_text45, formatTime(time45 - currentTime, timeFormatText));

					// Progress through the second segment is measured from time15; 1800000 ms
					// elapsed gives (1800000 - 900000) * 100 / (2700000 - 900000) = 50.
					int time15Percent = Math.round((currentTime - time15) * 100.0F / (time45 - time15));
					setProgressBar(R.id.sb_progressbar15, 100, 100, false);
					setProgressBar(R.id.sb_progressbar45, 100, time15Percent, false);

					setViewVisibility(R.id.sb_button15_enabled, View.VISIBLE);
					setViewVisibility(R.id.sb_button15_disabled, View.GONE);
					setViewVisibility(R.id.sb_button45_enabled, View.GONE);
					setViewVisibility(R.id.sb_button45_disabled, View.VISIBLE);
					setViewVisibility(R.id.sb_layout_alert, View.GONE);
					isAlertVisible = false;
				} else {
					setTextViewText(R.id.sb_text15, formatTime(0, timeFormatText));
					setTextViewText(R.id.sb_text45, formatTime(0, timeFormatText));
					setProgressBar(R.id.sb_progressbar15, 100, 100, false);
					setProgressBar(R.id.sb_progressbar45, 100, 100, false);
					setViewVisibility(R.id.sb_button15_enabled, View.GONE);
					setViewVisibility(R.id.sb_button15_disabled, View.VISIBLE);
					// The alert plays once time45 is reached, only if the alert is not yet
					// visible, the stored flag is unset and isInTimeBounds accepts the elapsed
					// time.
					if (!isAlertVisible && !isPaused && currentTime >= time45
							&& !isAlert45Played && isInTimeBounds(time45, currentTime)) {
						setAlert45Played(true);
						soundManager.playAlert();
					}
					setViewVisibility(R.id.sb_layout_alert, View.VISIBLE);
					isAlertVisible = true;
					// The alert label counts from time15, so 3000000 ms elapsed displays 2100000
					// ms, or 35 minutes.
					setTextViewText(R.id.sb_button_alert, formatTime(calculateTime(timerId) - time15, timeFormatAlert));
				}
			} else {
				setTextViewText(R.id.sb_button45, App.appInstance.getBaseContext().getString(R.string.text_timer_sb_45));
				time45 = time45_45;
				// In the default mode, both countdowns run from the same elapsed time during the
				// first segment, and the second bar stays at 0.
				if (currentTime < time15) {
					setTextViewText(R.id.sb_text15, formatTime(time15 - currentTime, timeFormatText));
					setTextViewText(R.id.sb_text45, formatTime(time45 - currentTime, timeFormatText));

					int time15Percent = Math.round(currentTime * 100.0F / time15);
					setProgressBar(R.id.sb_progressbar15, 100, time15Percent, false);
					setProgressBar(R.id.sb_progressbar45, 100, 0, false);

					setViewVisibility(R.id.sb_button15_enabled, View.GONE);
					setViewVisibility(R.id.sb_button15_disabled, View.VISIBLE);
					setViewVisibility(R.id.sb_button45_enabled, View.GONE);
					setViewVisibility(R.id.sb_button45_disabled, View.VISIBLE);
					setViewVisibility(R.id.sb_layout_alert, View.GONE);
					isAlertVisible = false;
				} else if (currentTime < time45 && currentTime >= time15) {
					setTextViewText(R.id.sb_text15, formatTime(0, timeFormatText));
					setTextViewText(R.id.sb_text45, formatTime(time45 - currentTime, timeFormatText));

					// A global property, not keyed by timerId, can turn off the 15-minute warning;
					// the warning stays on if the property is missing or any value Boolean.valueOf
					// does not read as true.
					String disableAlertPropValue = PersistantStorage.getProperty("disableAlertIn15Minutes");
					boolean disableAlert15InWeek = false;
					if (disableAlertPropValue !=null) {
						disableAlert15InWeek = Boolean.valueOf(disableAlertPropValue);
					}

					// The warning plays once after time15 is crossed, only while the stored flag
					// is unset and isInTimeBounds accepts time15 against the elapsed time.
					if ((disableAlertPropValue == null || !disableAlert15InWeek)
							&& currentTime >= time15 && !isAlert15Played
							&& isInTimeBounds(time15, currentTime)) {
						setAlert15Played(true);
						soundManager.playWarning();
					}

					int time15Percent = Math.round((currentTime - time15) * 100.0F / (time45 - time15));
					setProgressBar(R.id.sb_progressbar15, 100, 100, false);
					setProgressBar(R.id.sb_progressbar45, 100, time15Percent, false);

					setViewVisibility(R.id.sb_button15_enabled, View.VISIBLE);
					setViewVisibility(R.id.sb_button15_disabled, View.GONE);
					setViewVisibility(R.id.sb_button45_enabled, View.GONE);
					setViewVisibility(R.id.sb_button45_disabled, View.VISIBLE);
					setViewVisibility(R.id.sb_layout_alert, View.GONE);
					isAlertVisible = false;
				} else if (currentTime >= time45) {
					setTextViewText(R.id.sb_text15, formatTime(0, timeFormatText));
					setTextViewText(R.id.sb_text45, formatTime(0, timeFormatText));
					setProgressBar(R.id.sb_progressbar15, 100, 100, false);
					setProgressBar(R.id.sb_progressbar45, 100, 100, false);
					setViewVisibility(R.id.sb_button15_enabled, View.VISIBLE);
					setViewVisibility(R.id.sb_button15_disabled, View.GONE);
					setViewVisibility(R.id.sb_button45_enabled, View.VISIBLE);
					setViewVisibility(R.id.sb_button45_disabled, View.GONE);
					// The alert sound plays only if the alert is not yet visible on this instance,
					// the stored flag is unset and isInTimeBounds accepts time45 against the
					// elapsed time.
					if (!isAlertVisible && !isPaused && !isAlert45Played
							&& isInTimeBounds(time45, currentTime)) {
						setAlert45Played(true);
						playAlert();
					}
					setViewVisibility(R.id.sb_layout_alert, View.VISIBLE);
					isAlertVisible = true;
					setTextViewText(R.id.sb_button_alert, formatTime(calculateTime(timerId), timeFormatAlert));
				}
			}

		} else {
			setViewVisibility(R.id.layout_sb_notification, View.GONE);
		}

		return isNotificationVisible;
	}

	/**
	 * Passes an explicit pattern to TimeUtils, so the labels use the debug or release format
	 * chosen in the fields above.
	 */
	private String formatTime(long timeInMillis, String timeFormat) {
		return TimeUtils.getFormat(timeInMillis, timeFormat);
	}

	@Override
	public void hide() {
		setViewVisibility(R.id.layout_sb_notification, View.GONE);
	}
}
