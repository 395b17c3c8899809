/*
 * Shows a driving-time counter that runs while the work timer stored under "WT_SYNC" is running
 * and unpaused, and pauses when GPS fixes show the vehicle standing or when any rest timer ("SB",
 * "DB", "WB") is running. Location broadcasts reach onReceived, are filtered by accuracy and
 * turned into a stop count in onLocationChanged, which drives setPaused. Each "com.alretia.TICK"
 * broadcast sets elapsed time from startTime and repaints. Every pause or resume folds that
 * elapsed time, rounded to whole minutes, into totalTime. Timer state is shared with the other
 * timers through PersistantStorage keys.
 */
package com.alretia.intexsofttahograf.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.DriverActivity;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.fragment.base.DebugTimerFragment;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.ProcessUtils;
import com.alretia.intexsofttahograf.util.location.DefaultLocationListener;
import com.alretia.intexsofttahograf.util.location.LocationChangesReceiverCallback;

public class DriveTimeFragment extends DebugTimerFragment implements LocationChangesReceiverCallback {
  public static final String TAG = "DRIVE_TIME_FRAGMENT";
  /**
   * Seconds threshold used when rounding a paused segment: 30 s or more rounds up to the next
   * minute.
   */
  private static final int MIN_ELAPSED_TIME_SECONDS = 30;
  /**
   * Fixes whose reported accuracy radius is larger than this, in metres, are dropped before any
   * speed check.
   */
  public static final float MAX_ACCURACY = 100.0f;
  /**
   * Location speeds are in metres per second, and multiplying by 3.6 gives km/h.
   */
  public static final float KILOMETERS_PER_HOUR_COEFFICIENT = 3.6f;
  /**
   * A fix slower than 1 km/h counts as one stop sample.
   */
  public static final int MIN_SPEED_VALUE = 1;
  /**
   * Consecutive stop samples needed before the timer pauses; one moving fix resets the count to
   * zero.
   */
  public static final int MAX_BAD_LOCATION_STEPS = 2;
  public static final String BROADCAST_ACTION_REST_TIMER_ACTIVE = "BROADCAST_ACTION_REST_TIMER_ACTIVE";

  @BindView(R.id.textview_fragment_wt_drive_time)
  TextView driveTimer;
  @BindView(R.id.imageview_fragment_wt_drive_timer_logo)
  ImageView driveTimerLogo;
  @BindView(R.id.imageview_fragment_wt_drive_timer_gps_status)
  ImageView gpsStatusView;

  private DefaultLocationListener locationListener;
  private LocationManager locationManager;
  private boolean isTime9Mode;
  /**
   * Release limit is 10 h = 36,000,000 ms; debug builds shrink every limit to seconds so states
   * can be reached quickly.
   */
  private long time10 = App.isDebug() ? 10 * 1000 : 10 * 60 * 60 * 1000;
  private long time9 = App.isDebug() ? 9 * 1000 : 9 * 60 * 60 * 1000;
  /**
   * Width of the warning window before the 9 h or 10 h limit: 30 min = 1,800,000 ms in release.
   */
  private long timeWarning = App.isDebug() ? 3 * 1000 : 30 * 60 * 1000;
  /**
   * Starting at the maximum means stop fixes keep the timer paused from the start, until a moving
   * fix arrives.
   */
  private int stopsCount = MAX_BAD_LOCATION_STEPS;
  private AnimationDrawable animation;
  private boolean isCustomPause = false;

  public void setTime9Mode(boolean time9Mode) {
    isTime9Mode = time9Mode;
    // Stored under the timerId-scoped key that initTimerPreferences reads back. The colour changes
    // only on the next repaint, because nothing is redrawn here.
    addProperty(new String[] { timerId, "TIME_9_MODE" }, time9Mode);
  }

  public void setCustomPause(boolean customPause) {
    isCustomPause = customPause;
    addProperty(new String[] { timerId, "IS_CUSTOM_PAUSE" }, isCustomPause);
  }

  private void setStopsCount(int stopsCount) {
    this.stopsCount = stopsCount;
    addProperty(new String[] { timerId, "STOPS_COUNT" }, stopsCount);
  }

  private void setGpsStatus(boolean isEnabled) {
    if (isEnabled) {
      gpsStatusView.setImageResource(R.drawable.ic_gps_fixed_black_24dp);
    } else {
      gpsStatusView.setImageResource(R.drawable.ic_gps_off_black_24dp);
    }
  }

  private void setDriveTimerColorNormal() {
    // Drops the reference so that the next alert builds and starts a fresh AnimationDrawable.
    if (animation != null) {
      animation.stop();
      animation = null;
    }

    driveTimer.setBackgroundResource(R.drawable.shape_black_bordered_top_right);
  }

  private void setDriveTimerColorActive() {
    driveTimer.setBackgroundResource(R.drawable.shape_green_bordered_top_right);
  }

  private void setDriveTimerColorPaused() {
    if (animation != null) {
      animation.stop();
      animation = null;
    }

    driveTimer.setBackgroundResource(R.drawable.shape_black_bordered_top_right);
  }

  private void setDriveTimerColorWarning() {
    driveTimer.setBackgroundResource(R.drawable.shape_yellow_bordered_top_right);
  }

  private void setDriveTimerColorAlert() {
    driveTimer.setBackgroundResource(R.drawable.alert_drive_timer_animation);
    // The alert background is an AnimationDrawable. It starts only while the timer runs, and
    // setPaused stops or restarts it later.
    animation = (AnimationDrawable) driveTimer.getBackground();
    if (isActive != null && isActive && !isPaused) {
      animation.start();
    }
  }

  private boolean isActiveRestTimersExist() {
    String name;
    String property;

    // A missing property parses to false, so a rest timer that never stored its state counts as
    // not running.
    name = PersistantStorage.getPropertyName("SB", "IS_ACTIVE");
    property = PersistantStorage.getProperty(name);
    boolean isActiveSB = Boolean.parseBoolean(property);
    name = PersistantStorage.getPropertyName("SB", "IS_PAUSED");
    property = PersistantStorage.getProperty(name);
    boolean isPausedSB = Boolean.parseBoolean(property);

    name = PersistantStorage.getPropertyName("DB", "IS_ACTIVE");
    property = PersistantStorage.getProperty(name);
    boolean isActiveDB = Boolean.parseBoolean(property);
    name = PersistantStorage.getPropertyName("DB", "IS_PAUSED");
    property = PersistantStorage.getProperty(name);
    boolean isPausedDB = Boolean.parseBoolean(property);

    name = PersistantStorage.getPropertyName("WB", "IS_ACTIVE");
    property = PersistantStorage.getProperty(name);
    boolean isActiveWB = Boolean.parseBoolean(property);
    name = PersistantStorage.getPropertyName("WB", "IS_PAUSED");
    property = PersistantStorage.getProperty(name);
    boolean isPausedWB = Boolean.parseBoolean(property);

    // True when at least one rest timer is active and not paused.
    return (isActiveSB && !isPausedSB) || (isActiveDB && !isPausedDB) || (isActiveWB && !isPausedWB);
  }

  private void setDriveTimerText(String s) {
    driveTimer.setText(s);
  }

  private void updateDriveTimerColor() {
    // Warning here needs isEqualsTimeMillis to match timeWarning. With 10 h mode in release that
    // is about 34,200,000 ms elapsed, i.e. 9 h 30 min.
    final long timeElapsed = calculateTime();

    if (isTime9Mode) {
      long timeLeftToWarning = time9 - timeElapsed;
      if (isEqualsTimeMillis(timeLeftToWarning, timeWarning) && timeElapsed < time9) {
        setDriveTimerColorWarning();
      } else if (timeElapsed >= time9) {
        setDriveTimerColorAlert();
      } else if (isActive && !isPaused) {
        setDriveTimerColorActive();
      } else {
        setDriveTimerColorPaused();
      }
    } else {
      long timeLeftToWarning = time10 - timeElapsed;
      if (isEqualsTimeMillis(timeLeftToWarning, timeWarning) && timeElapsed < time10) {
        setDriveTimerColorWarning();
      } else if (timeElapsed >= time10) {
        setDriveTimerColorAlert();
      } else {
        // Only the 10-hour path also refreshes the text. The 9-hour path changes colour alone and
        // leaves the text to updateUI.
        setDriveTimerText(formatTime(timeElapsed));
        if (isActive && !isPaused) {
          setDriveTimerColorActive();
        } else {
          setDriveTimerColorPaused();
        }
      }
    }
  }

  private boolean isWTActive() {
    String activeProperty = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "IS_ACTIVE"));
    // A missing property is treated as not active, and likewise as not paused below.
    boolean isWtActive = activeProperty != null && Boolean.parseBoolean(activeProperty);
    String pausedProperty = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "IS_PAUSED"));
    boolean isWtPaused = pausedProperty != null && Boolean.parseBoolean(pausedProperty);
    return isWtActive && !isWtPaused;
  }

  private void applyCustomPause() {
    // Pauses the drive timer while a rest timer runs. It sets the fields directly, because
    // setPaused refuses to act while any rest timer is running.
    if (ProcessUtils.isAppOnForeground(context) && isActiveRestTimersExist()) {
      if (!isPaused) {
        if (!isGpsProviderEnabled()) {
          // With GPS off, isCustomPause is set to false here, the pre-pause state. When the rest
          // timers stop, the REST_TIMER_ACTIVE handler then resumes the timer, since no location
          // fix would.
          setCustomPause(isPaused);
        }

        isPaused = true;
        setStartTime(0);
        // The running segment is folded into totalTime, rounded to the minute, before elapsed time
        // is zeroed, so the displayed total does not jump.
        setTotalTime(totalTime + calculateElapsedTimeForPause(elapsedTime));
        setElapsedTime(0);

        if (getTimerButton() != null) {
          getTimerButton().setSelected(isActive && !isPaused);
        }
        addProperty(new String[]{timerId, "IS_PAUSED"}, isPaused);
        updateDriveTimerColor();
      }
    }
  }

  /**
   * Rounds to whole minutes by the remaining seconds: if they are less than
   * MIN_ELAPSED_TIME_SECONDS they are dropped, otherwise the value is rounded up to the next minute.
   * E.g.: 1,4 min -> 1 min,  2,5 min -> 3 min
   */
  private long calculateElapsedTimeForPause(long elapsedTime) {
    // Example: 150,000 ms gives remainder 150 % 60 = 30, which is truncated to 120,000 and then
    // raised to 180,000. 84,000 ms gives remainder 24 and becomes 60,000.
    long remainder = elapsedTime / 1000 % 60;

    elapsedTime -= (elapsedTime % (60 * 1000));

    if (remainder >= MIN_ELAPSED_TIME_SECONDS) {
      elapsedTime += 60 * 1000;
    }

    return elapsedTime;
  }

  @Override
  public void setActive(Boolean isActive) {
    super.setActive(isActive);
    updateDriveTimerColor();
  }

  @Override
  public void setPaused(Boolean isPaused) {
    // Acts only in the foreground with no running rest timer. A resume additionally needs the work
    // timer running, while a pause is accepted without it.
    if (ProcessUtils.isAppOnForeground(context) && !isActiveRestTimersExist() && (isWTActive() || isPaused)) {
      if (isPaused) {
        if (animation != null) {
          animation.stop();
        }
      }
      if (!isPaused) {
        if (animation != null) {
          animation.start();
        }
      }
      // The activity's active-timer count changes only on a real transition, so repeated pause
      // calls don't count twice.
      if (this.isPaused != isPaused) {
        DriverActivity.setActiveTimersCount(!isPaused);
      }

      // With GPS off, the state before this pause is remembered, so the rest-timer handler can
      // restore it later.
      if (!isGpsProviderEnabled() && isPaused) {
        setCustomPause(this.isPaused);
      }

      // On resume, and on a resume of a running timer whose elapsed time is folded below, TICK
      // measures elapsed time from this new start.
      if (!isPaused) {
        setStartTime(System.currentTimeMillis());
      }

      this.isPaused = isPaused;
      // Runs on pause and on resume. Together with setElapsedTime(0), the next TICK's elapsed time
      // starts from zero against the new startTime.
      setTotalTime(totalTime + calculateElapsedTimeForPause(elapsedTime));
      setElapsedTime(0);

      if (getTimerButton() != null) {
        getTimerButton().setSelected(isActive && !isPaused);
      }
      addProperty(new String[] { timerId, "IS_PAUSED" }, isPaused);
      updateDriveTimerColor();
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_drive_timer_small, container, false);
    ButterKnife.bind(this, view);
    // The timer id must be set before initTimerPreferences, because every stored key is scoped by
    // it.
    setTimerId("DT");
    initTimerPreferences();
    initBroadcast();
    driveTimer.setOnTouchListener(createOnTouchListener(null, null, true));
    locationListener = new DefaultLocationListener(this);
    locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    // Starts GPS updates at once if fine location is already granted, otherwise asks for it. The
    // result comes back through onRequestPermissionsResult.
    DriveTimeFragmentPermissionsDispatcher.enableGPSUpdatesWithPermissionCheck(this);

    // if there is no property then we hope that this is the first start
    String property = PersistantStorage.getProperty("REFERENCE_DRIVE_TIMER_NEED_RESET");
    if (property == null || Boolean.parseBoolean(property)) {
      // A full reset followed by shortClick leaves the timer cleared and paused, or active and
      // paused if the work timer is running.
      longClick();
      shortClick();
      PersistantStorage.addProperty("REFERENCE_DRIVE_TIMER_NEED_RESET", Boolean.toString(false));
    }
    updateUI();
    return view;
  }

  @Override public void onResume() {
    super.onResume();

    int driveTimeReset = getDriveTimeResetCount();
    // Each resume consumes one pending reset. For example, a stored count of 2 causes a
    // pause-and-refresh, then stores 1.
    if (driveTimeReset > 0) {
      setPaused(true);
      refresh();
      initTimerPreferences();
      updateDriveTimeResetCounter(driveTimeReset);
    }

    updateUI();
    updateDriveTimerColor();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Passes the current timing fields back through their setters before the fragment leaves the
    // foreground.
    setStartTime(startTime);
    setEndTime(endTime);
    setElapsedTime(elapsedTime);
    setTotalTime(totalTime);
  }

  public void stopLocationListener() {
    // locationManager is assigned in onCreateView, so this must not be called before the view is
    // created.
    locationManager.removeUpdates(locationListener);
  }

  private int getDriveTimeResetCount() {
    String property = PersistantStorage.getProperty("PREFERENCE_DRIVE_TIMER_RESET");
    return property != null ? Integer.parseInt(property) : 0;
  }

  private void updateDriveTimeResetCounter(int value) {
    PersistantStorage.addProperty("PREFERENCE_DRIVE_TIMER_RESET", Integer.toString(value - 1));
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    DriveTimeFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  @Override protected void updateUI() {
    long elapsedTime = calculateTime();

    if (isTime9Mode) {
      long timeLeftToWarning = time9 - elapsedTime;
      // Unlike updateDriveTimerColor, the warning here is a range of (0, timeWarning]. With debug
      // values time9 = 9000 and timeWarning = 3000, elapsed 7000 leaves 2000 and shows the
      // warning. Elapsed 9000 leaves 0 and falls to the alert.
      if (timeLeftToWarning <= timeWarning && timeLeftToWarning > 0) {
        setDriveTimerText(formatTime(elapsedTime));
        setDriveTimerColorWarning();
      } else {
        if (elapsedTime >= time9) {
          // Past the limit the text is pinned to the limit itself rather than the real elapsed
          // time.
          setDriveTimerText("09:00");
          setDriveTimerColorAlert();
        } else {
          setDriveTimerText(formatTime(elapsedTime));
          if (isActive && !isPaused) {
            setDriveTimerColorActive();
          } else {
            setDriveTimerColorPaused();
          }
        }
      }
    } else {
      long timeLeftToWarning = time10 - elapsedTime;
      if (timeLeftToWarning <= timeWarning && timeLeftToWarning > 0) {
        setDriveTimerText(formatTime(elapsedTime));
        setDriveTimerColorWarning();
      } else {
        if (elapsedTime >= time10) {
          setDriveTimerText("10:00");
          setDriveTimerColorAlert();
        } else {
          setDriveTimerText(formatTime(elapsedTime));
          if (isActive && !isPaused) {
            setDriveTimerColorActive();
          } else {
            setDriveTimerColorPaused();
          }
        }
      }
    }
  }

  public void shortClick() {
    // Activates the timer only when the work timer is running. The pause request below takes
    // effect only under setPaused's own guard.
    if (isWTActive() && (isActive == null || (!isActive))) {
      setActive(true);
    }
    setPaused(true);

    if (!isGpsProviderEnabled() && isCustomPause) {
      setPaused(true);
    }
  }

  public void longClick() {
    // Deactivates and wipes the stored state for "DT", except the keys kept by clearProperties.
    setActive(false);
    clearProperties();
    updateUI();
    updateDriveTimerColor();
  }

  public void refresh() {
    setDriveTimerColorNormal();
    // Pausing first stops the animation and folds the running segment before the stored state is
    // removed.
    setPaused(true);
    clearProperties();
    if (isWTActive()) {
      setActive(true);
      // Resume is possible here because isWTActive was just checked, which setPaused also
      // requires.
      setPaused(false);
    }
    updateUI();
  }

  @Override
  protected void clearProperties() {
    for (String property: PersistantStorage.getAll()) {
      // Removes every key starting with timerId ("DT") except the 9-hour mode and rest-timer
      // count. It then reloads, so the fields fall back to their defaults.
      if (!TextUtils.isEmpty(property) && property.startsWith(timerId)) {
        // reset all properties except the time 9 mode and rest timers count ones
        if (!(property.contains("TIME_9_MODE") || property.contains("REST_TIMERS_COUNT"))) {
          PersistantStorage.removeProperty(property);
        }
      }
    }
    initTimerPreferences();
  }

  @Override
  public void initTimerPreferences() {
    super.initTimerPreferences();

    String property = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "TIME_9_MODE"));
    // Defaults when nothing is stored: 10-hour mode, custom pause true, and stop count at its
    // maximum. Custom pause true means the timer stays paused after rest timers end until movement
    // is seen.
    isTime9Mode = property != null ? Boolean.parseBoolean(property) : false;

    property = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "IS_CUSTOM_PAUSE"));
    isCustomPause = property != null ? Boolean.parseBoolean(property) : true;

    property = PersistantStorage.getProperty(PersistantStorage.getPropertyName(timerId, "STOPS_COUNT"));
    stopsCount = property != null ? Integer.parseInt(property) : MAX_BAD_LOCATION_STEPS;
  }

  private void onLocationChanged(Location location) {
    boolean isStop = formatSpeed(location.getSpeed()) < MIN_SPEED_VALUE;
    if (isWTActive()) {
      if (isStop) {
        // The count is capped at the maximum, so one moving fix always brings it back to zero.
        // Example: moving gives 0 and a resume, a stop gives 1 and it keeps running, a second stop
        // gives 2 and it pauses.
        if (stopsCount < MAX_BAD_LOCATION_STEPS) {
          stopsCount++;
        }
      } else {
        stopsCount = 0;
      }

      if (stopsCount >= MAX_BAD_LOCATION_STEPS) {
        // stop position detected
        if (!isPaused()) {
          setPaused(true);
        }
      } else {
        // bad location should be ignored
        if (isPaused()) {
          setPaused(false);
        }
      }

      // The count is stored so it survives a recreation through initTimerPreferences.
      setStopsCount(stopsCount);
    }
  }

  private boolean isGpsProviderEnabled() {
    return locationManager.isProviderEnabled(getProvider());
  }

  @Override protected void initBroadcast() {
    super.initBroadcast();
    // One receiver serves all four actions, and onReceive dispatches them by action string.
    App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.TIME_9_MODE"));
    App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_ACTION_PROVIDER_STATUS"));
    App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_ACTION_REST_TIMER_ACTIVE));
    App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.TIME_RESET"));
  }

  @Override protected void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action == null) {
      return;
    }

    switch (action) {
    case "com.alretia.TICK":
      // Requires both flags to be loaded, since they are Boolean objects that may still be null.
      if (ProcessUtils.isAppOnForeground(context) && isActive != null && isPaused != null) {
        // Checked on every tick, so a rest timer started since the last tick pauses driving before
        // elapsed time is computed.
        applyCustomPause();

        if (isActive && !isPaused) {
          long timeSpent = System.currentTimeMillis() - startTime;
          setElapsedTime(timeSpent);
          updateUI();
        }
      }
      break;
    case BROADCAST_ACTION_REST_TIMER_ACTIVE:
      if (ProcessUtils.isAppOnForeground(context)) {
        if (!isActiveRestTimersExist() && isWTActive()) {
          // Once no rest timer runs and the work timer does, the remembered custom pause state
          // decides whether driving resumes.
          setPaused(isCustomPause);
        } else {
          applyCustomPause();
        }
      }
      break;
    case "com.alretia.TIME_9_MODE":
      // A missing extra means 10-hour mode.
      boolean time9Mode = intent.getBooleanExtra("TIME_9_MODE", false);
      setTime9Mode(time9Mode);
      break;
    case "BROADCAST_ACTION_PROVIDER_STATUS":
      setGpsStatus(isGpsProviderEnabled());
      break;
    case "com.alretia.TIME_RESET":
      if (ProcessUtils.isAppOnForeground(context)) {
        // Pause then resume folds the current segment into totalTime and restarts from now. The
        // resume only takes effect while the work timer runs.
        setPaused(true);
        setPaused(false);
      }
      break;
    default:
      break;
    }
  }

  @Override public void onReceived(Intent intent) {
    String action = intent.getAction();
    if (TextUtils.isEmpty(action)) {
      return;
    }

    switch (action) {
    case "BROADCAST_ACTION_LOCATION_CHANGED":
      if (ProcessUtils.isAppOnForeground(context)) {
        // Fixes count only in the foreground, while this timer and the work timer are both active.
        // Fixes less precise than MAX_ACCURACY are ignored.
        if (isActive() && isWTActive()) {
          Location location = intent.getParcelableExtra("EXTRA_LOCATION_CHANGED");
          if (location != null) {
            if (location.getAccuracy() <= MAX_ACCURACY) {
              onLocationChanged(location);
            }
          }
        }
      }
      break;
    }
  }

  /**
   * Package-private so the permissions dispatcher can call it. It asks for GPS fixes at most every
   * 1000 ms with no minimum distance.
   */
  void enableGPSUpdates() {
    locationManager.requestLocationUpdates(getProvider(), 1000, 0, locationListener);
  }

  private float formatSpeed(float speed) {
    // Example: 5 m/s gives 18 km/h, while 0.2 m/s gives 0.72 km/h, which counts as a stop.
    return KILOMETERS_PER_HOUR_COEFFICIENT * speed;
  }

  private String getProvider() {
    return LocationManager.GPS_PROVIDER;
  }
}
