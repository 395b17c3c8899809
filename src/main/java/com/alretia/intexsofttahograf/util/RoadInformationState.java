/*
 * Coordinates a pending load of road information with the one listener waiting for it.
 * setLoadListener stores the listener and answers true at once if the stored update time is still
 * ahead. Otherwise it starts a page load through SaveWebArchiveUtils and a 7-second timer.
 * loadingComplete then delivers true and cancels the timer, or the timer delivers false; either
 * one clears the listener, so it hears only one of the two.
 */
package com.alretia.intexsofttahograf.util;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class RoadInformationState {

    /**
     * Timeout in milliseconds before a waiting listener is told false.
     */
    private static final int MIN_RESPONSE_TIME = 7000;

    private static RoadInformationState instance;
    private static int LOADING = 0;
    private static int LOADED = 1;
    private int informationState;
    private LoadWebListener listener;

    private Timer timer;
    private TimerTask timerTask;

    public static RoadInformationState getInstance() {
        if (instance == null) {
            instance = new RoadInformationState();
        }
        return instance;
    }

    private RoadInformationState() {

    }

    public void startLoading() {
        informationState = LOADING;
    }

    public void loadingComplete() {
        informationState = LOADED;
        if (listener != null) {
            listener.loaded(true);
            listener = null;
            resetTimer();
        }
    }

    /**
     * The listener is stored before the check because an offline check calls loadingComplete right
     * away, and that call must find it.
     */
    public void setLoadListener(Context context, LoadWebListener listener) {
        this.listener = listener;
        if (checkActualInformation(context)) {
            listener.loaded(true);
        }
    }

    private boolean checkActualInformation(Context context) {
        String s = PersistantStorage.getProperty("lastUpdatedTime");
        long updateTime = 0;
        if (s != null) updateTime = Long.parseLong(s);
        // A missing value counts as 0, so with nothing stored the data is always treated as stale
        // and loaded again.
        if (updateTime < System.currentTimeMillis()) {
            SaveWebArchiveUtils.saveWebArchive(context);
            setupTimer();
            return false;
        }
        return true;
    }

    public void removeLoadListener() {
        listener = null;
        resetTimer();
    }

    /**
     * Cancelling first leaves at most one timeout pending; a cancelled Timer cannot be reused,
     * hence the new one.
     */
    private void setupTimer() {
        resetTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the main thread. The listener is cleared, as
                // on completion, so a page that finishes later does not notify it again.
                LoadWebListener timedOut = listener;
                listener = null;
                if (timedOut != null) {
                    timedOut.loaded(false);
                }
            }
        };
        timer.schedule(timerTask, MIN_RESPONSE_TIME);
    }

    private void resetTimer() {
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
        }
    }
}
