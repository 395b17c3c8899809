/*
 * Tracks continuous driving time against a 10-hour limit, or 9 hours in the alternate mode. It
 * shows the time in a coloured text view that turns yellow in the last 30 minutes and switches to
 * an animated alert once the limit is reached. Pausing and resuming come from broadcasts and from
 * GPS fixes delivered to onReceived, but resuming is allowed only while the work timer stored
 * under WT_SYNC is running. Running rest timers (SB, DB, WB) read from PersistantStorage pause
 * driving on each TICK and block resuming. State is mirrored to PersistantStorage under keys
 * prefixed with the timer id "DT", so initTimerPreferences must run after setTimerId.
 */
package com.alretia.tahograf.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alretia.tahograf.App;
import com.alretia.tahograf.DriverActivity;
import com.alretia.tahograf.R;
import com.alretia.tahograf.fragment.base.DebugTimerFragment;
import com.alretia.tahograf.util.PersistantStorage;
import com.alretia.tahograf.util.ProcessUtils;
import com.alretia.tahograf.util.location.DefaultLocationListener;
import com.alretia.tahograf.util.location.LocationChangesReceiverCallback;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class DriveTimeFragment extends DebugTimerFragment implements LocationChangesReceiverCallback
{
    public static final String TAG = "DRIVE_TIME_FRAGMENT";
    /**
     * Limit for normal mode: 36,000,000 ms is 10 hours; debug builds shrink it to 10 seconds so
     * every colour state can be reached quickly.
     */
    private long time10 = App.isDebug() ? 10_000L : 36_000_000L;
    /**
     * Used instead of time10 while isTime9Mode is set; debug builds use 9 seconds.
     */
    private long time9 = App.isDebug() ? 9000L : 32_400_000L; // 9 hours
    /**
     * Width of the warning window before either limit; debug builds use 3 seconds.
     */
    private long timeWarning = App.isDebug() ? 3000L : 1_800_000L; // 30 minutes
    /**
     * Holds a value only while the alert background is shown, so the other colour setters know
     * whether there is an animation to stop.
     */
    private AnimationDrawable animation;
    private boolean isTime9Mode;
    private TextView driveTimer;
    private ImageView driveTimerLogo;
    public static final int MAX_BAD_LOCATION_STEPS = 2;
    /**
     * Starts at the threshold, so a fresh timer counts as stopped and needs one moving fix before
     * onLocationChanged resumes it.
     */
    private int stopsCount = MAX_BAD_LOCATION_STEPS;
    public static final int MIN_SPEED_VALUE = 1; // km/h
    /**
     * Multiplier from metres per second, the unit of Location.getSpeed, to km/h: 0.2 m/s becomes
     * 0.72 km/h, which is under MIN_SPEED_VALUE.
     */
    public static final float KILOMETERS_PER_HOUR_COEFFICIENT = 3.6f;

    /**
     * Decides whether driving stays paused once rest timers stop; the REST_TIMER_ACTIVE broadcast
     * passes it to setPaused.
     */
    private boolean isCustomPause = false;
    private ImageView gpsStatusView;
    public static final String BROADCAST_ACTION_REST_TIMER_ACTIVE = "BROADCAST_ACTION_REST_TIMER_ACTIVE";
    private LocationManager locationManager;
    private DefaultLocationListener locationListener;
    /**
     * Fixes whose accuracy radius is above 100 metres are dropped in onReceived.
     */
    public static final float MAX_ACCURACY = 100.0f;

    /**
     * Set from the TIME_9_MODE broadcast and persisted, so initTimerPreferences restores it and
     * clearProperties keeps it.
     */
    public void setTime9Mode(boolean time9Mode)
    {
        isTime9Mode = time9Mode;
        addProperty(new String[]{ timerId, "TIME_9_MODE" }, isTime9Mode);
    }

    public void setCustomPause(boolean isCustomPause)
    {
        this.isCustomPause = isCustomPause;
        addProperty(new String[]{ timerId, "IS_CUSTOM_PAUSE" }, this.isCustomPause);
    }

    /**
     * Persisted after each fix so the count of slow fixes survives the fragment being recreated.
     */
    private void setStopsCount(int stopsCount)
    {
        this.stopsCount = stopsCount;
        addProperty(new String[]{ timerId, "STOPS_COUNT" }, stopsCount);
    }

    private void setGpsStatus(boolean isGPS)
    {
        gpsStatusView.setImageResource(isGPS ? R.drawable.ic_gps_fixed_black_24dp : R.drawable.ic_gps_off_black_24dp);
    }

    /**
     * Stops and drops any alert animation before replacing the background; refresh uses it to
     * leave the alert state.
     */
    private void setDriveTimerColorNormal()
    {
        if (animation != null)
        {
            animation.stop();
            animation = null;
        }
        driveTimer.setBackgroundResource(R.drawable.shape_black_bordered_top_right);
    }

    private void setDriveTimerColorActive()
    {
        driveTimer.setBackgroundResource(R.drawable.shape_green_bordered_top_right);
    }

    private void setDriveTimerColorPaused()
    {
        if (animation != null)
        {
            animation.stop();
            animation = null;
        }
        driveTimer.setBackgroundResource(R.drawable.shape_black_bordered_top_right);
    }

    private void setDriveTimerColorWarning()
    {
        driveTimer.setBackgroundResource(R.drawable.shape_yellow_bordered_top_right);
    }

    /**
     * The animation is the background drawable itself, so it is read back only after being set. It
     * starts only while the timer is active and running; setPaused later starts or stops it.
     */
    private void setDriveTimerColorAlert()
    {
        driveTimer.setBackgroundResource(R.drawable.alert_drive_timer_animation);
        animation = (AnimationDrawable) driveTimer.getBackground();
        if (isActive != null && isActive && !isPaused)
        {
            animation.start();
        }
    }

    /**
     * A rest timer counts only when its IS_ACTIVE is true and IS_PAUSED is not. Boolean.valueOf
     * returns false for a missing (null) value, so timers with no stored state are ignored.
     */
    private boolean isActiveRestTimersExist()
    {
        boolean isSBActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("SB", "IS_ACTIVE")));
        boolean isSBPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("SB", "IS_PAUSED")));
        boolean isDBActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("DB", "IS_ACTIVE")));
        boolean isDBPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("DB", "IS_PAUSED")));
        boolean isWBActive = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("WB", "IS_ACTIVE")));
        boolean isWBPaused = Boolean.valueOf(PersistantStorage.getProperty(PersistantStorage.getPropertyName("WB", "IS_PAUSED")));
        return (isSBActive && !isSBPaused) || (isDBActive && !isDBPaused) || (isWBActive && !isWBPaused);
    }

    private void setDriveTimerText(String timerText)
    {
        driveTimer.setText(timerText);
    }

    /**
     * Picks the background for the current time. Only the normal branch of 10-hour mode also
     * writes the text. Called after state changes in setActive, setPaused, applyCustomPause and
     * onResume.
     */
    private void updateDriveTimerColor()
    {
        long calculatedTime = calculateTime();
        if (isTime9Mode)
        {
            // The second test keeps a limit that has already been passed out of the warning
            // branch, so it falls through to the alert check.
            if (isEqualsTimeMillis(time9 - calculatedTime, timeWarning) && time9 - calculatedTime > 0)
            {
                setDriveTimerColorWarning();
            }
            else if (calculatedTime >= time9)
            {
                setDriveTimerColorAlert();
            }
            else
            {
                if (isActive && !isPaused)
                {
                    setDriveTimerColorActive();
                }
                else
                {
                    setDriveTimerColorPaused();
                }
            }
        }
        else
        {
            if (isEqualsTimeMillis(time10 - calculatedTime, timeWarning) && time10 - calculatedTime > 0)
            {
                setDriveTimerColorWarning();
            }
            else if (calculatedTime >= time10)
            {
                setDriveTimerColorAlert();
            }
            else
            {
                setDriveTimerText(formatTime(calculatedTime));
                if (isActive && !isPaused)
                {
                    setDriveTimerColorActive();
                }
                else
                {
                    setDriveTimerColorPaused();
                }
            }
        }
    }

    /**
     * The work timer's running state is read from storage under WT_SYNC; a missing value counts as
     * not active and not paused.
     */
    private boolean isWTActive()
    {
        String activeProperty = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "IS_ACTIVE"));
        boolean isActiveWT = activeProperty != null ? Boolean.valueOf(activeProperty) : false;
        String pausedProperty = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "IS_PAUSED"));
        boolean isPausedWT = pausedProperty != null ? Boolean.valueOf(pausedProperty) : false;
        return isActiveWT && !isPausedWT;
    }

    /**
     * Runs on every TICK and on REST_TIMER_ACTIVE. While the app is in front, a rest timer is
     * running and driving is not paused, it pauses driving directly, because setPaused refuses to
     * act while a rest timer runs.
     */
    private void applyCustomPause()
    {
        if (ProcessUtils.isAppOnForeground(context) && isActiveRestTimersExist() && !isPaused)
        {
            // isPaused is false here. With GPS off, the custom pause flag is therefore stored as
            // false, so the later REST_TIMER_ACTIVE broadcast resumes driving once rest ends. With
            // GPS on, the flag keeps its earlier value.
            if (!isGpsProviderEnabled())
            {
                setCustomPause(isPaused);
            }
            isPaused = true;
            // Folds the running segment into totalTime and clears startTime and elapsedTime, the
            // same bookkeeping setPaused does on a pause.
            setStartTime(0);
            setTotalTime(totalTime + elapsedTime);
            setElapsedTime(0);
            if (getTimerButton() != null)
            {
                getTimerButton().setSelected(isActive && !isPaused);
            }
            addProperty(new String[]{timerId, "IS_PAUSED"}, isPaused);
            updateDriveTimerColor();
        }
    }

    @Override
    public void setActive(Boolean isActive)
    {
        super.setActive(isActive);
        updateDriveTimerColor();
    }

    /**
     * Changes state only while the app is in front and no rest timer runs. Within that, pausing is
     * always allowed, but resuming needs the work timer running; calls that fail these tests do
     * nothing.
     */
    @Override
    public void setPaused(Boolean isPaused)
    {
        if (ProcessUtils.isAppOnForeground(context) && !isActiveRestTimersExist())
        {
            if (isWTActive() || isPaused)
            {
                if (isPaused && animation != null)
                {
                    animation.stop();
                }
                if (!isPaused && animation != null)
                {
                    animation.start();
                }
                // The activity's count of active timers is adjusted only on an actual change, so a
                // repeated pause does not count twice.
                if (this.isPaused != isPaused)
                {
                    DriverActivity.setActiveTimersCount(!isPaused);
                }
                // With GPS off, the state from before this pause is saved as the custom pause
                // flag.
                if (!isGpsProviderEnabled() && isPaused)
                {
                    setCustomPause(this.isPaused);
                }
                // startTime restarts whenever it runs on, as the total takes in the elapsed time
                // below. The next TICK measures elapsed time from it.
                if (!isPaused)
                {
                    setStartTime(System.currentTimeMillis());
                }
                // The field is assigned only after the comparisons above, because they need the
                // old value.
                this.isPaused = isPaused;
                // Adding elapsedTime to totalTime and then zeroing it counts the running segment
                // once, whichever direction the change goes.
                setTotalTime(totalTime + elapsedTime);
                setElapsedTime(0);
                if (getTimerButton() != null)
                {
                    getTimerButton().setSelected(isActive && !this.isPaused);
                }
                addProperty(new String[]{timerId, "IS_PAUSED"}, this.isPaused);
                updateDriveTimerColor();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_drive_timer_small, container, false);
        // Must come before initTimerPreferences, which reads storage keys built from the timer id.
        setTimerId("DT");
        initTimerPreferences();
        initBroadcast();
        driveTimerLogo = view.findViewById(R.id.imageview_fragment_wt_drive_timer_logo);
        driveTimer = view.findViewById(R.id.textview_fragment_wt_drive_time);
        driveTimer.setOnTouchListener(createOnTouchListener(null, null, true));
        gpsStatusView = view.findViewById(R.id.imageview_fragment_wt_drive_timer_gps_status);
        locationListener = new DefaultLocationListener(this);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Starts GPS updates at once if fine location is already granted; otherwise it asks, and
        // the answer comes back through onRequestPermissionsResult.
        DriveTimeFragmentPermissionsDispatcher.enableGPSUpdatesWithPermissionCheck(this);
        String property = PersistantStorage.getProperty("REFERENCE_DRIVE_TIMER_NEED_RESET");
        // A stored false means the reset has already been done, so the saved state is only shown.
        // When the key is missing or true, the timer is reset by longClick and shortClick, and the
        // key is then set to false.
        if (property != null && !Boolean.valueOf(property))
        {
            updateUI();
            return view;
        }
        longClick();
        shortClick();
        PersistantStorage.addProperty("REFERENCE_DRIVE_TIMER_NEED_RESET", Boolean.toString(false));
        updateUI();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume consumes one pending reset: the timer is paused, refreshed and reloaded,
        // then the stored counter is lowered by one. For example, a stored 2 causes resets on the
        // next two resumes.
        int driveTimeReset = getDriveTimeResetCount();
        if (driveTimeReset > 0)
        {
            setPaused(true);
            refresh();
            initTimerPreferences();
            updateDriveTimeResetCounter(driveTimeReset);
        }
        updateUI();
        updateDriveTimerColor();
    }

    @Override
    public void onPause()
    {
        // Passes the current timing fields back through their setters as the screen is left.
        super.onPause();
        setStartTime(startTime);
        setEndTime(endTime);
        setElapsedTime(elapsedTime);
        setTotalTime(totalTime);
    }

    public void stopLocationListener()
    {
        locationManager.removeUpdates(locationListener);
    }

    /**
     * A missing value means no reset is pending.
     */
    private int getDriveTimeResetCount()
    {
        String property = PersistantStorage.getProperty("PREFERENCE_DRIVE_TIMER_RESET");
        return property != null ? Integer.valueOf(property) : 0;
    }

    private void updateDriveTimeResetCounter(int resetDriverTimeCounter)
    {
        PersistantStorage.addProperty("PREFERENCE_DRIVE_TIMER_RESET", Integer.toString(resetDriverTimeCounter - 1));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DriveTimeFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Also writes the text, and the warning window is remaining time in (0, timeWarning]. Example
     * in 10-hour mode: 9 h 40 min driven leaves 20 min, under 30, so the time is shown in yellow.
     */
    @Override
    protected void updateUI()
    {
        long calculatedTime = calculateTime();

        if (isTime9Mode)
        {
            if (time9 - calculatedTime <= timeWarning && time9 - calculatedTime > 0L)
            {
                setDriveTimerText(formatTime(calculatedTime));
                setDriveTimerColorWarning();
            }
            else if (calculatedTime >= time9)
            {
                // At or past the limit, the text is pinned to the limit instead of the growing
                // time.
                setDriveTimerText("09:00");
                setDriveTimerColorAlert();
            }
            else
            {
                setDriveTimerText(formatTime(calculatedTime));
                if (isActive && !isPaused)
                {
                    setDriveTimerColorActive();
                }
                else
                {
                    setDriveTimerColorPaused();
                }
            }
        }
        else
        {
            if (time10 - calculatedTime <= timeWarning && time10 - calculatedTime > 0L)
            {
                setDriveTimerText(formatTime(calculatedTime));
                setDriveTimerColorWarning();
            }
            else if (calculatedTime >= time10)
            {
                setDriveTimerText("10:00");
                setDriveTimerColorAlert();
            }
            else
            {
                setDriveTimerText(formatTime(calculatedTime));
                if (isActive && !isPaused)
                {
                    setDriveTimerColorActive();
                }
                else
                {
                    setDriveTimerColorPaused();
                }
            }
        }
    }

    /**
     * If the work timer runs but driving is not yet active, driving is activated and immediately
     * paused. It then waits for a moving GPS fix or another call to resume it. Otherwise it is
     * only paused.
     */
    public void shortClick()
    {
        if (isWTActive() && (isActive == null || !isActive))
        {
            setActive(true);
            setPaused(true);
        }
        else
        {
            setPaused(true);
        }
        // With GPS off and the custom pause flag set, a pause is requested once more after the
        // handling above.
        if (!isGpsProviderEnabled() && isCustomPause)
        {
            setPaused(true);
        }
    }

    /**
     * Deactivates the timer and wipes its stored state except TIME_9_MODE and REST_TIMERS_COUNT,
     * then redraws text and colour.
     */
    public void longClick()
    {
        setActive(false);
        clearProperties();
        updateUI();
        updateDriveTimerColor();
    }

    /**
     * Ends the current period by pausing and clearing it. If the work timer is running, a new
     * period starts at once by activating and resuming, subject to setPaused's guards.
     */
    public void refresh()
    {
        setDriveTimerColorNormal();
        setPaused(true);
        clearProperties();
        if (isWTActive())
        {
            setActive(true);
            setPaused(false);
        }
        updateUI();
    }

    /**
     * Removes every key beginning with the timer id, except keys containing TIME_9_MODE or
     * REST_TIMERS_COUNT, then reloads the defaults.
     */
    @Override
    protected void clearProperties()
    {
        for (String nextKey : PersistantStorage.getAll())
        {
            if (!TextUtils.isEmpty(nextKey) && nextKey.startsWith(timerId)
                    && !nextKey.contains("TIME_9_MODE")
                    && !nextKey.contains("REST_TIMERS_COUNT")
            )
            {
                PersistantStorage.removeProperty(nextKey);
            }
        }
        // Reloading restores the defaults for the removed keys: custom pause on and stopsCount at
        // its threshold.
        initTimerPreferences();
    }

    @Override
    public void initTimerPreferences()
    {
        super.initTimerPreferences();
        String property = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME_9_MODE"));
        isTime9Mode = property != null ? Boolean.valueOf(property) : false;
        String customPauseProperty = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_CUSTOM_PAUSE"));
        // Defaults to true when absent, so after a rest ends driving stays paused unless the flag
        // was stored as false.
        isCustomPause = customPauseProperty != null ? Boolean.valueOf(customPauseProperty) : true;
        String stopsCountProperty = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "STOPS_COUNT"));
        stopsCount = stopsCountProperty != null ? Integer.valueOf(stopsCountProperty) : MAX_BAD_LOCATION_STEPS;
    }

    /**
     * Counts consecutive slow fixes up to MAX_BAD_LOCATION_STEPS and resets the count to zero on
     * any moving fix. Trace from running: a fix at 0.5 km/h makes the count 1 and driving
     * continues; a second slow fix makes it 2 and pauses; a fix at 20 km/h sets it to 0 and
     * resumes.
     */
    private void onLocationChanged(@NonNull Location location)
    {
        boolean isBadSpeed = formatSpeed(location.getSpeed()) < MIN_SPEED_VALUE;
        if (isWTActive())
        {
            if (isBadSpeed)
            {
                if (stopsCount < MAX_BAD_LOCATION_STEPS)
                {
                    stopsCount++;
                }
            }
            else
            {
                stopsCount = 0;
            }
            if (stopsCount >= MAX_BAD_LOCATION_STEPS)
            {
                if (!isPaused())
                {
                    setPaused(true);
                }
            }
            else if (isPaused())
            {
                setPaused(false);
            }
            setStopsCount(stopsCount);
        }
    }

    private boolean isGpsProviderEnabled()
    {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void initBroadcast()
    {
        // super.initBroadcast runs first; the same receiver then also listens for mode changes,
        // GPS provider status, rest timer changes and time resets.
        super.initBroadcast();
        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.TIME_9_MODE"));
        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_ACTION_PROVIDER_STATUS"));
        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_ACTION_REST_TIMER_ACTIVE));
        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.TIME_RESET"));
    }

    @Override
    protected void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action != null)
        {
            switch (action)
            {
                // Skipped while in the background or before state is loaded. applyCustomPause runs
                // first, so a rest timer that just started pauses driving before elapsed time is
                // measured from startTime.
                case "com.alretia.TICK":
                    if (!ProcessUtils.isAppOnForeground(context) || isActive == null || isPaused == null)
                    {
                        return;
                    }
                    applyCustomPause();
                    if (isActive && !isPaused)
                    {
                        setElapsedTime(System.currentTimeMillis() - startTime);
                        updateUI();
                    }
                    break;

                case "com.alretia.TIME_RESET":
                    if (!ProcessUtils.isAppOnForeground(context))
                    {
                        return;
                    }
                    // Pausing then resuming folds the running segment into totalTime and restarts
                    // startTime at the current time; the resume happens only if setPaused's guards
                    // allow it.
                    setPaused(true);
                    setPaused(false);
                    break;

                case "com.alretia.TIME_9_MODE":
                    setTime9Mode(intent.getBooleanExtra("TIME_9_MODE", false));
                    break;

                case "BROADCAST_ACTION_PROVIDER_STATUS":
                    setGpsStatus(isGpsProviderEnabled());
                    break;

                case BROADCAST_ACTION_REST_TIMER_ACTIVE:
                    if (!ProcessUtils.isAppOnForeground(context))
                    {
                        return;
                    }
                    // When rest ends and the work timer runs, the custom pause flag decides
                    // whether driving resumes; while any rest timer still runs, driving is paused
                    // instead.
                    if (!isActiveRestTimersExist() && isWTActive())
                    {
                        setPaused(isCustomPause);
                    }
                    else
                    {
                        applyCustomPause();
                    }
                    break;
            }
        }
    }

    @Override
    public void onReceived(Intent intent)
    {
        String intentAction = intent.getAction();
        if (TextUtils.isEmpty(intentAction))
        {
            return;
        }
        if (intentAction.equals("BROADCAST_ACTION_LOCATION_CHANGED"))
        {
            // Fixes are used only while the app is in front and both this timer and the work timer
            // are running, so fixes never change a timer that is not active.
            if (!ProcessUtils.isAppOnForeground(context) || !isActive() || !isWTActive())
            {
                return;
            }
            Location location = intent.getParcelableExtra("EXTRA_LOCATION_CHANGED");
            if (location != null && location.getAccuracy() <= MAX_ACCURACY)
            {
                onLocationChanged(location);
            }
        }
    }

    /**
     * Asks for a GPS fix at most about once a second, with no minimum distance. The lint check is
     * suppressed because the dispatcher calls this only when the permission is held or has just
     * been granted.
     */
    @SuppressLint("MissingPermission")
    @NeedsPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
    void enableGPSUpdates()
    {
        locationManager.requestLocationUpdates(getProvider(), 1000, 0f, locationListener);
    }

    private float formatSpeed(float speed)
    {
        return speed * KILOMETERS_PER_HOUR_COEFFICIENT;
    }

    private String getProvider()
    {
        return LocationManager.GPS_PROVIDER;
    }
}
