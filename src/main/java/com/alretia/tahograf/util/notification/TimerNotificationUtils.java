/*
 * Contract for one timer's notification section: refresh it, or hide it.
 */
package com.alretia.tahograf.util.notification;

public interface TimerNotificationUtils {
	boolean updateUI();

	void hide();
}
