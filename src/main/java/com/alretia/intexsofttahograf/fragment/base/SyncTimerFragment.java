/*
 * Timer whose state is read back from keys built on timerSyncId. The inherited active and paused
 * setters store those flags under timerId, and the overrides here repeat them under timerSyncId,
 * while start, elapsed and total times are stored only under timerSyncId. Since super.setActive
 * and super.setPaused call these overridden time setters, every transition lands in the sync keys.
 * On each broadcast the flags are re-read from storage, and on a tick a running timer recomputes
 * elapsed time and redraws. timerSyncId must be set before any setter or storage read runs,
 * because every key is built from it.
 */
package com.alretia.intexsofttahograf.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alretia.intexsofttahograf.util.PersistantStorage;

/**
 * Realization for Sync Timer
 */
public abstract class SyncTimerFragment extends DebugTimerFragment {

    /**
     * Sync Timer ID.
     */
    protected String timerSyncId;

    /**
     * Getter for timerSyncId property.
     *
     * @return {@link SyncTimerFragment#timerSyncId}
     */
    protected String getTimerSyncId() {
        return timerSyncId;
    }

    /**
     * Setter for timerSyncId property.
     *
     * @param timerSyncId String
     */
    protected void setTimerSyncId(String timerSyncId) {
        this.timerSyncId = timerSyncId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setActive(Boolean active) {
        super.setActive(active);

        // super has already stored the flag under timerId; this repeats it under the sync id.
        addProperty(new String[] { timerSyncId, "IS_ACTIVE" }, isActive);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setPaused(Boolean paused) {
        super.setPaused(paused);

        addProperty(new String[] { timerSyncId, "IS_PAUSED" }, isPaused);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setStartTime(long startTime) {
        // Replaces the parent's write, so the start time is not stored under timerId.
        this.startTime = startTime;

        addProperty(new String[] { timerSyncId, "START_TIME" }, startTime);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;

        addProperty(new String[] { timerSyncId, "ELAPSED_TIME" }, elapsedTime);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setTotalTime(long totalTime) {
        this.totalTime = totalTime;

        addProperty(new String[] { timerSyncId, "TOTAL_TIME" }, totalTime);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initTimerPreferences() {
        // A missing flag parses to false through Boolean.valueOf.
        isActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerSyncId, "IS_ACTIVE")));
        isPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerSyncId, "IS_PAUSED")));

        if (getTimerButton() != null) {
            getTimerButton().setSelected(isActive && !isPaused);
        }

        final String s1 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerSyncId, "START_TIME"));
        // Missing times default to 0; a non-numeric stored value throws NumberFormatException.
        startTime = s1 != null ? Long.parseLong(s1) : 0;

        final String s2 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerSyncId, "ELAPSED_TIME"));
        elapsedTime = s2 != null ? Long.parseLong(s2) : 0;

        final String s3 = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerSyncId, "TOTAL_TIME"));
        totalTime = s3 != null ? Long.parseLong(s3) : 0;

        // Loads the warning time and infinite-alarm setting after the timer state.
        super.initSettingsPreferences();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void clearProperties() {
        for (final String property: PersistantStorage.getAll()) {
            // Prefix match: any stored key beginning with either id is removed.
            if (!TextUtils.isEmpty(property) && (property.startsWith(timerId) || property.startsWith(timerSyncId))) {
                PersistantStorage.removeProperty(property);
            }
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }

        // The flags are re-read on every broadcast, so changes written under the sync keys
        // elsewhere are picked up before the tick is handled.
        final String isActive = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerSyncId, "IS_ACTIVE"));
        isPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerSyncId, "IS_PAUSED")));
        this.isActive = Boolean.valueOf(isActive);


        // Only the tick action advances time; the other registered actions just refresh the flags.
        if (intent.getAction().equals("com.alretia.TICK") && this.isActive != null && isPaused != null && this.isActive && !isPaused) {
            // Elapsed is now minus start, e.g. a start 45000 ms ago gives 45000; the total stays
            // untouched until a pause folds elapsed into it.
            setElapsedTime(System.currentTimeMillis() - startTime);

            updateUI();
        }
    }
}
