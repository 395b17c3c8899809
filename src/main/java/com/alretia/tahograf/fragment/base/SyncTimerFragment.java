/*
 * Timer that keeps its state under a second id, timerSyncId, so fragments that share that id show
 * the same timer. The overridden setters write each value under timerSyncId, and setActive and
 * setPaused also write their flags under timerId through the parent. initTimerPreferences and
 * onReceive read state back from timerSyncId, and clearProperties removes keys under either id.
 * timerSyncId must be set before any setter or read, because every key is built from it.
 */
package com.alretia.tahograf.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alretia.tahograf.util.PersistantStorage;

public abstract class SyncTimerFragment extends DebugTimerFragment {
    protected String timerSyncId;

    protected String getTimerSyncId() {
        return timerSyncId;
    }

    protected void setTimerSyncId(String timerSyncId) {
        this.timerSyncId = timerSyncId;
    }

    @Override
    protected void setActive(Boolean isActive) {
        super.setActive(isActive);
        // The parent has already stored the flag under timerId; this line stores it again under
        // the shared id.
        addProperty(new String[]{timerSyncId, "IS_ACTIVE"}, this.isActive.booleanValue());
    }

    @Override
    protected void setPaused(Boolean isPaused) {
        super.setPaused(isPaused);
        addProperty(new String[]{timerSyncId, "IS_PAUSED"}, this.isPaused.booleanValue());
    }

    @Override
    protected void setStartTime(long startTime) {
        // These setters do not call super, so the three times are stored only under timerSyncId
        // and never under timerId.
        this.startTime = startTime;
        addProperty(new String[]{timerSyncId, "START_TIME"}, startTime);
    }

    @Override
    protected void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
        addProperty(new String[]{timerSyncId, "ELAPSED_TIME"}, elapsedTime);
    }

    @Override
    protected void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        addProperty(new String[]{timerSyncId, "TOTAL_TIME"}, totalTime);
    }

    @Override
    protected void initTimerPreferences() {
        String isActive = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerSyncId, "IS_ACTIVE"));
        String isPaused = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerSyncId, "IS_PAUSED"));
        this.isActive = Boolean.valueOf(isActive);
        this.isPaused = Boolean.valueOf(isPaused);
        if (getTimerButton() != null) {
            getTimerButton().setSelected(this.isActive && !this.isPaused);
        }
        String startTime = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerSyncId, "START_TIME"));
        this.startTime = startTime != null ? Long.valueOf(startTime) : 0L;
        String elapsedTime = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerSyncId, "ELAPSED_TIME"));
        this.elapsedTime = elapsedTime != null ? Long.valueOf(elapsedTime) : 0L;
        String totalTime = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerSyncId, "TOTAL_TIME"));
        this.totalTime = totalTime != null ? Long.valueOf(totalTime) : 0L;
        // The warning and alarm settings are global keys, so they are read the same way as in the
        // base class.
        super.initSettingsPreferences();
    }

    @Override
    protected void clearProperties() {
        for (String property : PersistantStorage.getAll()) {
            if (TextUtils.isEmpty(property)) {
                continue;
            }
            // A plain prefix match removes every stored name that starts with either id's text.
            if (property.startsWith(timerId) || property.startsWith(timerSyncId)) {
                PersistantStorage.removeProperty(property);
            }
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while the fragment is detached are ignored.
        if (!this.isAdded()) {
            return;
        }

        // The flags and times are re-read on every broadcast, so a start or pause made through the
        // shared id shows up here.
        String isActive = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerSyncId, "IS_ACTIVE"));
        String isPaused = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerSyncId, "IS_PAUSED"));
        this.isPaused = Boolean.valueOf(isPaused);
        this.isActive = Boolean.valueOf(isActive);
        String startTime = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerSyncId, "START_TIME"));
        // Elapsed time is not read back; each tick recomputes it from the shared start time.
        this.startTime = startTime != null ? Long.valueOf(startTime) : 0L;
        String totalTime = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerSyncId, "TOTAL_TIME"));
        this.totalTime = totalTime != null ? Long.valueOf(totalTime) : 0L;

        if (intent.getAction().equals("com.alretia.TICK")) {
            if (this.isActive == null || this.isPaused == null) {
                return;
            }

            if (this.isActive && !this.isPaused) {
                // Elapsed is the clock minus the shared start, e.g. start 1000 and now 61000 give
                // 60000, which is stored back under timerSyncId.
                setElapsedTime(System.currentTimeMillis() - startTime);
                updateUI();
            }
        }
    }
}
