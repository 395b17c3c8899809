/*
 * Drives the in-cab driving screen: onCreate picks one of three layouts from the drive-mode extra,
 * looks up the views, restores saved state with initProperties and draws it with updateUI, in that
 * order, because initProperties already touches the indicator and sound views. Fused location
 * fixes flow through onLocationChanged into a reverse-geocoded current country, which the start
 * and end country buttons copy when they are held for one second. Nearly every field is mirrored
 * into PersistantStorage by its setter, so a recreated activity can rebuild the screen and resume
 * a pending button reset. A tap-to-unlock blocker relocks after five tick broadcasts, and in
 * production builds a license check decides when the fragment area appears.
 */
package com.alretia.tahograf;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.alretia.tahograf.adapters.CountryAdapter;
import com.alretia.tahograf.fragment.WTFragment;
import com.alretia.tahograf.fragment.WTSecondModeFragment;
import com.alretia.tahograf.fragment.WeekTimersFragment;
import com.alretia.tahograf.service.NotificationService;
import com.alretia.tahograf.settings.SettingsActivity;
import com.alretia.tahograf.util.ExitActivity;
import com.alretia.tahograf.util.PersistantStorage;
import com.alretia.tahograf.util.ProcessUtils;
import com.alretia.tahograf.util.SaveImageTask;
import com.alretia.tahograf.util.SoundManager;
import com.alretia.tahograf.util.StringUtils;
import com.alretia.tahograf.util.ViewUtils;
import com.alretia.tahograf.util.geocode.GeocodeUtils;
import com.alretia.tahograf.util.geocode.InitGeocodeUtilsTask;
import com.alretia.tahograf.util.geocode.TaskFinishedCallback;
import com.alretia.tahograf.util.location.LocationChangesReceiverCallback;

import java.util.Date;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The PermissionsDispatcher processor generates DriverActivityPermissionsDispatcher from the
 * annotated methods below, which is why those methods are package-private rather than private.
 */
@RuntimePermissions
public class DriverActivity extends AppCompatActivity implements LocationChangesReceiverCallback, TaskFinishedCallback<Boolean> {
    /**
     * Keys under which the setters write their values and initProperties reads them back; booleans
     * are stored as the strings "true" or "false".
     */
    private static final String PREFERENCE_IS_START_COUNTRY = "PREFERENCE_IS_START_COUNTRY";
    private static final String PREFERENCE_IS_GPS_MODE = "PREFERENCE_IS_GPS_MODE";
    private static final String PREFERENCE_IS_END_COUNTRY = "PREFERENCE_IS_END_COUNTRY";
    private static final String PREFERENCE_IS_SOUND_DISABLED = "PREFERENCE_IS_SOUND_DISABLED";
    private static final String PREFERENCE_START_COUNTRY_CODE = "PREFERENCE_START_COUNTRY_CODE";
    private static final String PREFERENCE_END_COUNTRY_CODE = "PREFERENCE_END_COUNTRY_CODE";
    private static final String PREFERENCE_START_LOCATION = "PREFERENCE_START_LOCATION";
    private static final String PREFERENCE_END_LOCATION = "PREFERENCE_END_LOCATION";
    private static final String PREFERENCE_LAST_KNOWN_LOCATION = "PREFERENCE_LAST_KNOWN_LOCATION";
    private static final String PREFERENCE_RESET_TIME = "PREFERENCE_RESET_TIME";
    private static final String CURRENT_COUNTRY_CODE = "CURRENT_COUNTRY_CODE";
    private static final String CURRENT_COUNTRY_NAME = "CURRENT_COUNTRY_NAME";
    private static final String PREFS_START_DATE = "PREFS_START_DATE";
    private static final String PREFS_END_DATE = "PREFS_END_DATE";
    /**
     * Manual-update flags are stored under these keys as String.valueOf(boolean).
     */
    public static final String IS_START_COUNTRY_MANUAL_UPDATE = "isStartCountryManualUpdate";
    public static final String IS_END_COUNTRY_MANUAL_UPDATE = "isEndCountryManualUpdate";

    private static final float LOCATION_DISTANCE = 100;
    /**
     * An interval of 0 asks the fused provider for fixes as fast as it can deliver them at high
     * accuracy.
     */
    private static final int LOCATION_INTERVAL = 0;

    // Placeholder salt; use app-specific random bytes.
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Handed to LicenseChecker, which uses it to verify the signature of license responses.
     */
    private static final String BASE64_PUBLIC_KEY = "REPLACE_WITH_BASE64_PUBLIC_KEY";

    /**
     * Both stay null unless initLicenseCheck runs, which happens only in production builds;
     * doCheck and onDestroy check for null first.
     */
    @Nullable
    private LicenseCheckerCallback mLicenseCheckerCallback;
    @Nullable
    private LicenseChecker mChecker;

    private LinearLayout coordsLayout;
    private TextView startCountryCoordsView, endCountryCoordsView;

    private LinearLayout linearLayout;
    /**
     * Holds the timer fragments and stays hidden until the license callback answers, or is shown
     * at once outside production builds.
     */
    PercentRelativeLayout linearLayoutFragments;
    private LinearLayout startCountryLayout, startCountryView, endCountryLayout, endCountryView;
    private TextView startCountryCodeText, startCountryName, endCountryCodeText, endCountryName;
    private TextView startCountryText, endCountryText;
    private TextView startCountryDate, endCountryDate;
    private ConstraintLayout startCountryCodeView, endCountryCodeView;

    private ImageView imageViewLayoutToggleLeft, imageViewLayoutToggleRight, disableSoundImageView;

    private AnimationDrawable disableSoundButtonAnimation;

    /**
     * Made visible when the matching button's country was picked from the dialog instead of taken
     * from GPS.
     */
    private View startButtonManualIndicator;
    private View endButtonManualIndicator;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;

    private SoundManager soundManager;

    /**
     * blockerLayout is an overlay that swallows touches until the seek bar is slid to the end;
     * toggleLayout is the panel that a tap on the overlay reveals.
     */
    private LinearLayout blockerLayout, iwbLayout, toggleIWBLayout;
    private RelativeLayout toggleLayout;

    private SeekBar calendarUnblockSeekBar;
    private int minDistanceSwipe;
    /**
     * Created on the main thread, so every delayed runnable posted here (long-press actions,
     * button reset, blocker hide) runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    private long startTime;
    /**
     * Absolute time in epoch milliseconds at which both buttons should reset, persisted so
     * onCreate can schedule only the time that remains.
     */
    private long resetTime;
    /**
     * Delay between a completed end press and the button reset: 3000 ms in debug builds or mode 1,
     * otherwise 20000 ms.
     */
    private long resetDelay;

    private float up, right, down, left;

    private String startCountryCode;
    private String endCountryCode;
    private String startDate, endDate;
    private Location startCountryLocation;
    private Location endCountryLocation;
    private Location lastKnownLocation;
    /**
     * Static so it can be read without an instance; setSoundDisabled keeps it, the stored
     * preference and the button background in step.
     */
    public static boolean isSoundDisabled;
    /**
     * Static count changed only in steps of one by setActiveTimersCount and restored from the
     * ACTIVE_COUNT property.
     */
    public static int activeTimersCount = 0;

    private String currentCountryCode;
    private String currentCountryName;
    /**
     * Counts tick broadcasts after the screen is unlocked; replaced on each unlock and
     * unregistered on relock and in onDestroy.
     */
    protected BroadcastReceiver broadcastReceiver;
    private LocationRequest mLocationRequest;

    /**
     * Starts true, meaning the collapsible panel begins expanded; each click on the toggle flips
     * it.
     */
    private boolean isIWBVisible = true;
    private boolean isStartCountry, isEndCountry;
    private boolean isGpsMode = false;
    /**
     * Number of tick broadcasts received since the last unlock; reaching 5 relocks the screen.
     */
    private int lockTimer = 0;

    private boolean started = true;

    private Intent notificationServiceIntent;

    /**
     * 0 selects the first layout, 1 the second mode layout, 2 the GPS-mode layout; set from the
     * launch intent in onCreate.
     */
    private int driveMode = 0;
    private boolean isStartCountryManualUpdate = false;
    private boolean isEndCountryManualUpdate = false;

    /**
     * Unlike most fields, this static flag is not persisted.
     */
    public static boolean isSBTimerActive;

    /**
     * Setting 0 restarts the five-tick countdown counted in onTimerLockUpdateReceive.
     */
    public void setLockTimer(int lockTimer) {
        this.lockTimer = lockTimer;
    }

    /**
     * Needs disableSoundImageView already looked up, so it can only run after onCreate's
     * findViewById calls; initProperties calls it for that reason after the views exist.
     */
    public void setSoundDisabled(boolean value) {
        isSoundDisabled = value;
        PersistantStorage.addProperty(PREFERENCE_IS_SOUND_DISABLED, String.valueOf(value));
        if (isSoundDisabled) {
            disableSoundImageView.setBackgroundResource(R.drawable.bg_button_disable_sound_on_red);
        } else {
            disableSoundImageView.setBackgroundResource(R.drawable.bg_button_disable_sound_off);
        }
    }

    public void setCurrentCountryCode(String countryCode) {
        currentCountryCode = countryCode;
        PersistantStorage.addProperty(CURRENT_COUNTRY_CODE, countryCode);
    }

    public void setCurrentCountryName(String countryName) {
        currentCountryName = countryName;
        PersistantStorage.addProperty(CURRENT_COUNTRY_NAME, countryName);
    }

    public boolean isStartCountry() {
        return isStartCountry;
    }

    public void setStartCountry(boolean value) {
        isStartCountry = value;
        PersistantStorage.addProperty(PREFERENCE_IS_START_COUNTRY, Boolean.toString(value));
    }

    public boolean isEndCountry() {
        return isEndCountry;
    }

    public void setEndCountry(boolean value) {
        isEndCountry = value;
        PersistantStorage.addProperty(PREFERENCE_IS_END_COUNTRY, Boolean.toString(value));
    }

    /**
     * Stored as latitude and longitude joined by one space, e.g. 48.1 and 11.5 give "48.1 11.5". A
     * null only clears the field; the stored string keeps its previous value, so initProperties
     * would reload that older location.
     */
    public void setStartCountryLocation(Location startCountryLocation) {
        this.startCountryLocation = startCountryLocation;
        if (startCountryLocation != null) {
            PersistantStorage.addProperty(PREFERENCE_START_LOCATION, startCountryLocation.getLatitude() + " " + startCountryLocation.getLongitude());
        }
    }

    public void setEndCountryLocation(Location endCountryLocation) {
        this.endCountryLocation = endCountryLocation;
        if (endCountryLocation != null) {
            PersistantStorage.addProperty(PREFERENCE_END_LOCATION, endCountryLocation.getLatitude() + " " + endCountryLocation.getLongitude());
        }
    }

    public void setStartCountryCode(String startCountryCode) {
        this.startCountryCode = startCountryCode;
        PersistantStorage.addProperty(PREFERENCE_START_COUNTRY_CODE, startCountryCode);
    }

    public void setEndCountryCode(String endCountryCode) {
        this.endCountryCode = endCountryCode;
        PersistantStorage.addProperty(PREFERENCE_END_COUNTRY_CODE, endCountryCode);
    }

    /**
     * Same "latitude longitude" string format as the start and end locations; a null leaves the
     * stored value untouched.
     */
    public void setLastKnownLocation(Location lastKnownLocation) {
        this.lastKnownLocation = lastKnownLocation;

        if (lastKnownLocation != null) {
            PersistantStorage.addProperty(PREFERENCE_LAST_KNOWN_LOCATION, lastKnownLocation.getLatitude() + " " + lastKnownLocation.getLongitude());
        }
    }

    /**
     * Dates arrive already formatted by StringUtils.dateToString and are stored and shown as that
     * text.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
        PersistantStorage.addProperty(PREFS_START_DATE, startDate);
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
        PersistantStorage.addProperty(PREFS_END_DATE, endDate);
    }

    public void setStartCountryManualUpdate(boolean value) {
        isStartCountryManualUpdate = value;
        PersistantStorage.addProperty(IS_START_COUNTRY_MANUAL_UPDATE, String.valueOf(value));
    }

    public void setEndCountryManualUpdate(boolean value) {
        isEndCountryManualUpdate = value;
        PersistantStorage.addProperty(IS_END_COUNTRY_MANUAL_UPDATE, String.valueOf(value));
    }

    public void setResetTime(long resetTime) {
        this.resetTime = resetTime;
        PersistantStorage.addProperty(PREFERENCE_RESET_TIME, Long.toString(resetTime));
    }

    public void setIsGpsMode(boolean isGpsMode) {
        this.isGpsMode = isGpsMode;
        PersistantStorage.addProperty(PREFERENCE_IS_GPS_MODE, Boolean.toString(isGpsMode));
    }

    /**
     * Nothing bounds the count; each call changes it by exactly one and writes the new value as a
     * decimal string.
     */
    public static void setActiveTimersCount(boolean increase) {
        if(increase) {
            activeTimersCount++;
        } else {
            activeTimersCount--;
        }
        PersistantStorage.addProperty("ACTIVE_COUNT", Integer.toString(activeTimersCount));
    }

    /**
     * Stored under DRIVE_MODE so the selected mode survives beyond this instance.
     */
    public void setDriveMode(int driveMode) {
        this.driveMode = driveMode;
        PersistantStorage.addProperty("DRIVE_MODE", Integer.toString(driveMode));
    }

    public static void setIsSBTimerActive(boolean isSBTimerActive) {
        DriverActivity.isSBTimerActive = isSBTimerActive;
    }

    /**
     * Restores every persisted field. Boolean.valueOf returns false for a missing key, so absent
     * flags mean false, and a missing reset time or timer count becomes 0; a malformed number
     * would throw NumberFormatException. Fields other than the sound flag are assigned directly,
     * so loading does not write them back; the sound flag goes through its setter so the button
     * background matches.
     */
    public void initProperties() {
        setSoundDisabled(Boolean.valueOf(PersistantStorage.getProperty(PREFERENCE_IS_SOUND_DISABLED)));
        isStartCountry = Boolean.valueOf(PersistantStorage.getProperty(PREFERENCE_IS_START_COUNTRY));
        isEndCountry = Boolean.valueOf(PersistantStorage.getProperty(PREFERENCE_IS_END_COUNTRY));
        isGpsMode = Boolean.valueOf(PersistantStorage.getProperty(PREFERENCE_IS_GPS_MODE));
        currentCountryCode = PersistantStorage.getProperty(CURRENT_COUNTRY_CODE);
        currentCountryName = PersistantStorage.getProperty(CURRENT_COUNTRY_NAME);
        startDate = PersistantStorage.getProperty(PREFS_START_DATE);
        endDate = PersistantStorage.getProperty(PREFS_END_DATE);

        String resetTime = PersistantStorage.getProperty(PREFERENCE_RESET_TIME);
        this.resetTime = resetTime == null ? 0 : Long.valueOf(resetTime);

        String activeTimersCountString = PersistantStorage.getProperty("ACTIVE_COUNT");
        activeTimersCount = activeTimersCountString == null ? 0 : Integer.valueOf(activeTimersCountString);

        String startCountryLocation = PersistantStorage.getProperty(PREFERENCE_START_LOCATION);
        // Parses the stored "latitude longitude" string back into a Location; a missing key leaves
        // the field null.
        this.startCountryLocation = startCountryLocation == null ? null : StringUtils.getLocationFromString(startCountryLocation);
        String endCountryLocation = PersistantStorage.getProperty(PREFERENCE_END_LOCATION);
        this.endCountryLocation = endCountryLocation == null ? null : StringUtils.getLocationFromString(endCountryLocation);
        this.startCountryCode = PersistantStorage.getProperty(PREFERENCE_START_COUNTRY_CODE);
        this.endCountryCode = PersistantStorage.getProperty(PREFERENCE_END_COUNTRY_CODE);
        String tmpLastKnownLocation = PersistantStorage.getProperty(PREFERENCE_LAST_KNOWN_LOCATION);
        lastKnownLocation = tmpLastKnownLocation != null ? StringUtils.getLocationFromString(tmpLastKnownLocation) : null;
        String isStartCountryManualUpdate = PersistantStorage.getProperty(IS_START_COUNTRY_MANUAL_UPDATE);
        this.isStartCountryManualUpdate = isStartCountryManualUpdate == null ? false : Boolean.valueOf(isStartCountryManualUpdate);
        String isEndCountryManualUpdate = PersistantStorage.getProperty(IS_END_COUNTRY_MANUAL_UPDATE);
        this.isEndCountryManualUpdate = isEndCountryManualUpdate == null ? false : Boolean.valueOf(isEndCountryManualUpdate);

        // Only shows indicators here; hiding them is left to the reset runnable in onCreate.
        if (this.isStartCountryManualUpdate) {
            startButtonManualIndicator.setVisibility(View.VISIBLE);
        }
        if (this.isEndCountryManualUpdate) {
            endButtonManualIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the decrement in onDestroy, so the counter tracks how many of these
        // activities exist.
        App.activitiesLaunched++;

        // A missing extra means mode 0; setDriveMode persists the value read.
        driveMode = getIntent().getIntExtra("EXTRA_DRIVE_MODE", 0);
        setDriveMode(driveMode);
        // The mode decides the layout and whether GPS mode is on; any value other than 0, 1 or 2
        // throws before any view exists.
        switch (driveMode) {
            case 0:
                setContentView(R.layout.activity_driver);
                setIsGpsMode(false);
                break;
            case 1:
                setContentView(R.layout.activity_driver_second_mode);
                setIsGpsMode(false);
                break;
            case 2:
                setContentView(R.layout.activity_gps_mode);
                setIsGpsMode(true);
                break;
            default:
                throw new IllegalArgumentException("Unknown a driver mode: " + driveMode);
        }

        // Builds the shared reverse geocoder only once; when it finishes, onTaskFinished resolves
        // the country for the last known location.
        if(GeocodeUtils.getReverseGeoCode() == null) {
            new InitGeocodeUtilsTask(this, this).execute();
        }

        resetDelay = App.isDebug() || driveMode == 1 ? 3000 : 20000;

        startCountryLayout = (LinearLayout) findViewById(R.id.layout_country_buttons_start);
        startCountryView = (LinearLayout) findViewById(R.id.layout_country_buttons_start_view);
        startCountryText = (TextView) findViewById(R.id.textview_country_buttons_start_text);
        startCountryDate = (TextView) findViewById(R.id.texxtview_country_buttons_start_date);
        startCountryCodeView = (ConstraintLayout) findViewById(R.id.layout_country_buttons_start_code_view);
        startCountryCodeText = (TextView) findViewById(R.id.textview_country_buttons_start_code);
        startCountryName = (TextView) findViewById(R.id.textview_country_buttons_start_name);
        startCountryCoordsView = (TextView) findViewById(R.id.texview_activity_driver_coords_start);

        startButtonManualIndicator = findViewById(R.id.start_button_manual_indicator_view);
        endButtonManualIndicator = findViewById(R.id.end_button_manual_indicator_view);

        disableSoundImageView = (ImageView) findViewById(R.id.image_view_disable_sound);

        endCountryLayout = (LinearLayout) findViewById(R.id.layout_country_buttons_end);
        endCountryView = (LinearLayout) findViewById(R.id.layout_country_buttons_end_view);
        endCountryText = (TextView) findViewById(R.id.textview_country_buttons_end_text);
        endCountryDate = (TextView) findViewById(R.id.texxtview_country_buttons_end_date);
        endCountryCodeView = (ConstraintLayout) findViewById(R.id.layout_country_buttons_end_code_view);
        endCountryCodeText = (TextView) findViewById(R.id.textview_country_buttons_end_code_text);
        endCountryName = (TextView) findViewById(R.id.textview_country_buttons_end_name);
        endCountryCoordsView = (TextView) findViewById(R.id.texview_activity_driver_coords_end);
        coordsLayout = (LinearLayout) findViewById(R.id.layout_activity_driver_coords);

        toggleIWBLayout = (LinearLayout) findViewById(R.id.layout_activity_driver_toggle_iwb);
        iwbLayout = (LinearLayout) findViewById(R.id.layout_iwb);
        imageViewLayoutToggleLeft = (ImageView) findViewById(R.id.imageview_activity_driver_layout_toggle_left);
        imageViewLayoutToggleRight = (ImageView) findViewById(R.id.imageview_activity_driver_layout_toggle_right);

        // Not every layout has the toggle, hence the null check. Expanding grows the panel back to
        // its dimension height and collapsing shrinks it to 0, with both arrows rotated to match.
        if (toggleIWBLayout != null) {
            toggleIWBLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isIWBVisible) {
                        int iwbHeight = getResources().getDimensionPixelSize(R.dimen.height_activity_driver_layout_iwb);
                        ViewUtils.expand(iwbLayout, iwbHeight);
                        ViewUtils.rotate(imageViewLayoutToggleLeft, DriverActivity.this, false);
                        ViewUtils.rotate(imageViewLayoutToggleRight, DriverActivity.this, false);
                        isIWBVisible = true;

                    } else {
                        ViewUtils.collapse(iwbLayout, 0);
                        ViewUtils.rotate(imageViewLayoutToggleLeft, DriverActivity.this, true);
                        ViewUtils.rotate(imageViewLayoutToggleRight, DriverActivity.this, true);
                        isIWBVisible = false;
                    }
                }
            });
        }

        blockerLayout = (LinearLayout) findViewById(R.id.layout_activity_driver_blocker);
        toggleLayout = (RelativeLayout) findViewById(R.id.layout_activity_driver_toggle);

        calendarUnblockSeekBar = (SeekBar) findViewById(R.id.seekbar_enable_calendar);

        minDistanceSwipe = getWindow().getWindowManager().getDefaultDisplay().getWidth() / 4;

        // Only some layouts contain the blocker; the seek bar listener is wired inside the same
        // check because it only matters while a blocker exists.
        if (blockerLayout != null) {
            blockerLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A tap shows or hides the unlock panel. When shown, a 5 s runnable hides it
                    // again and restores the blocker, but only if nobody hid it first; returning
                    // true consumes every touch so nothing beneath the overlay reacts.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (toggleLayout.getVisibility() == View.VISIBLE) {
                            toggleLayout.setVisibility(View.GONE);

                        } else {

                            toggleLayout.setVisibility(View.VISIBLE);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (toggleLayout.getVisibility() == View.VISIBLE) {
                                        blockerLayout.setVisibility(View.VISIBLE);
                                        toggleLayout.setVisibility(View.GONE);
                                        lockTimer = 0;
                                    }
                                }
                            }, 5000);

                        }
                    }
                    return true;
                }
            });

            calendarUnblockSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Reaching 100 unlocks. The previous receiver is unregistered before a new one
                    // is registered, so repeated unlocks never leave several receivers each
                    // counting ticks toward the relock.
                    if (progress == 100) {
                        blockerLayout.setVisibility(View.GONE);
                        toggleLayout.setVisibility(View.GONE);
                        App.getLocalBroadcastManager().unregisterReceiver(broadcastReceiver);
                        broadcastReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                DriverActivity.this.onTimerLockUpdateReceive(context, intent);
                            }
                        };
                        App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.TICK"));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Snaps the thumb on release: progress 50 falls back to 0, while 51 jumps to
                    // 100, which fires onProgressChanged and unlocks.
                    if (seekBar.getProgress() <= 50) {
                        seekBar.setProgress(0);
                    } else {
                        seekBar.setProgress(100);
                    }
                }
            });
        }

        soundManager = SoundManager.getInstance();


        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mLocationRequest = LocationRequest.create().setInterval(LOCATION_INTERVAL).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // A result can carry several fixes; each one runs through onLocationChanged in order, so
        // the last decides the current country.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                for (Location location : locationResult.getLocations()) {
                    onLocationChanged(location);
                }
            }
        };

        // Must follow the drive-mode assignment, because the intent copies driveMode into its
        // extras when built.
        initNotificationServiceIntent();


        linearLayout = (LinearLayout) findViewById(R.id.activity_driver);
        // The custom touch listener is attached only in production and QA builds.
        if (App.isProd() || App.isQA()) {
            linearLayout.setOnTouchListener(new DriverActivityTouchListener(this));
        }
        linearLayoutFragments = (PercentRelativeLayout) findViewById(R.id.layout_fragments);

        // Keeps the screen on and lets this screen show over, and dismiss, the keyguard while
        // driving.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Views must already be looked up here: initProperties touches the sound button and
        // indicators, and updateUI fills labels from the restored fields.
        initProperties();
        updateUI();
        initDisableSoundButton();

        // Runs after the start button is held for one second and does nothing while
        // startCountryText is selected. It records location, date and, unless a manual choice
        // exists, the current GPS country, then starts the timer fragment.
        final Runnable start = new Runnable() {
            @Override
            public void run() {
                if(!startCountryText.isSelected()) {
                    soundManager.playButtonClickSound();
                    setStartCountry(true);
                    setStartCountryLocation(lastKnownLocation);
                    if(!isStartCountryManualUpdate) {
                        setStartCountryCode(currentCountryCode);
                    }
                    setStartDate(StringUtils.dateToString(DriverActivity.this, new Date(System.currentTimeMillis())));
                    startCountryDate.setText(startDate);
                    updateUI();
                    countryStarted(true);
                }
            }
        };

        // The gesture detector sees every event so a double tap opens the country dialog.
        // ACTION_DOWN schedules the start runnable 1000 ms ahead and ACTION_UP cancels it, so only
        // a hold of at least one second records the start.
        startCountryLayout.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector = new GestureDetector(startCountryLayout.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            showCountryDialog(true);
                            return super.onDoubleTap(e);
                        }
                    }) ;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        startTime = System.currentTimeMillis();
                        mHandler.postDelayed(start, 1000);
                        break;

                    case MotionEvent.ACTION_UP:
                        mHandler.removeCallbacks(start);

                        break;
                }
                return true;
            }
        });

        // Clears everything both buttons recorded (flags, dates, codes, manual markers and the
        // coordinate panel that saveImage shows) and then redraws through updateUI.
        final Runnable resetButtons = new Runnable() {
            @Override
            public void run() {

                setStartCountry(false);
                setEndCountry(false);

                setStartDate(null);
                setEndDate(null);
                startCountryDate.setText(null);
                endCountryDate.setText(null);

                DriverActivity.this.setStartCountryManualUpdate(false);
                startButtonManualIndicator.setVisibility(View.INVISIBLE);
                DriverActivity.this.setEndCountryManualUpdate(false);
                endButtonManualIndicator.setVisibility(View.INVISIBLE);

                startCountryCodeText.setText("");
                startCountryName.setText("");

                endCountryCodeText.setText("");
                endCountryName.setText("");
                setStartCountryCode(null);
                setEndCountryCode(null);
                coordsLayout.setVisibility(View.GONE);

                updateUI();
            }
        };

        // Marks both buttons, so finishing also marks the start side even when it was never
        // pressed. With resetDelay 20000 and a press at 1,000,000 ms, the reset is scheduled for
        // 1,020,000 ms, and that deadline is persisted for a recreated activity.
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                soundManager.playButtonClickSound();
                soundManager.vibrate();
                setStartCountry(true);
                setEndCountry(true);
                setEndCountryLocation(lastKnownLocation);
                setEndDate(StringUtils.dateToString(DriverActivity.this,new Date(System.currentTimeMillis())));
                endCountryDate.setText(endDate);

                updateUI();
                // A screenshot is taken only when the stored preference is the string "true"; the
                // dispatcher asks for storage permission before calling saveImage.
                boolean enabled = Boolean.valueOf(PersistantStorage.getProperty("PREFERENCE_SCREENSHOT_ENABLED"));
                if(enabled) {
                    DriverActivityPermissionsDispatcher.saveImageWithPermissionCheck(DriverActivity.this);
                }
                mHandler.postDelayed(resetButtons, resetDelay);
                setResetTime(System.currentTimeMillis() + resetDelay);

                countryStarted(false);
            }
        };


        // Same one-second hold and double-tap handling as the start button, but it schedules the
        // end runnable and opens the dialog for the end country.
        endCountryLayout.setOnTouchListener(new View.OnTouchListener() {

                                                private GestureDetector gestureDetector = new GestureDetector(DriverActivity.this.getBaseContext(),
                                                        new GestureDetector.SimpleOnGestureListener() {
                                                            @Override
                                                            public boolean onDoubleTap(MotionEvent e) {
                                                                showCountryDialog(false);
                                                                return super.onDoubleTap(e);
                                                            }
                                                        }) ;

                                                @Override
                                                public boolean onTouch(View v, MotionEvent event) {
                                                    gestureDetector.onTouchEvent(event);
                                                    switch (event.getAction()) {
                                                        case MotionEvent.ACTION_DOWN:

                                                            startTime = System.currentTimeMillis();
                                                            mHandler.postDelayed(end, 1000);
                                                            break;
                                                        case MotionEvent.ACTION_UP:
                                                            mHandler.removeCallbacks(end);
                                                            break;
                                                    }
                                                    return true;
                                                }
                                            }
        );




        // Resumes a pending reset after recreation. With resetTime 1,020,000 and now 1,005,000,
        // timeLeft is 15,000 ms; once the deadline has passed, timeLeft stays 0 and the reset runs
        // on the next loop. The stored deadline is then overwritten with the current time.
        long timeLeft = 0;

        long curTime = System.currentTimeMillis();

        if (startCountryText.isSelected() && endCountryText.isSelected()) {
            if (curTime < resetTime) {
                timeLeft = resetTime - curTime;
            }
            mHandler.postDelayed(resetButtons, timeLeft);
            setResetTime(curTime);
        }

        // In production the license callback reveals the fragments; other builds show them
        // immediately.
        if (App.isProd()) {
            initLicenseCheck();
        } else {
            linearLayoutFragments.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Preselects the country this button already holds, or the live GPS country when it holds
     * none. Taps in the list only move the adapter's selection; the confirm button writes the
     * code, sets the manual flag and redraws.
     */
    private void showCountryDialog(boolean isStartCountry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getBaseContext(), R.style.SelectCountryStyle);
        CountryAdapter countryAdapter = new CountryAdapter(contextThemeWrapper);

        int selected = isStartCountry ?
                countryAdapter.setupSelectedCountry(startCountryCode == null ? currentCountryCode : startCountryCode) :
                countryAdapter.setupSelectedCountry(endCountryCode == null ? currentCountryCode : endCountryCode);

        builder.setSingleChoiceItems(countryAdapter, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                countryAdapter.selectCountry(which);
                countryAdapter.notifyDataSetChanged();
            }
        });
        countryAdapter.notifyDataSetChanged();

        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(isStartCountry) {
                    setStartCountryCode(countryAdapter.getCountryCode());
                    setStartCountryManualUpdate(true);
                } else {
                    setEndCountryCode(countryAdapter.getCountryCode());
                    setEndCountryManualUpdate(true);
                }
                updateUI();
            }
        });
        builder.setPositiveButtonIcon(getBaseContext().getResources().getDrawable(R.drawable.ic_check_button));

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The fragment is cast by mode: 0 uses WTFragment and any other mode uses
     * WTSecondModeFragment. A start triggers a long then a short click. An end triggers a short
     * click only when the synced state says active and not paused; missing properties count as
     * false.
     */
    private void countryStarted(boolean start) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentWT);
        if(start) {
            if(driveMode == 0) {
                WTFragment wtFragment = (WTFragment) fragment;
                wtFragment.longClick();
                wtFragment.shortClick();
            } else {
                WTSecondModeFragment wtSecondModeFragment = (WTSecondModeFragment) fragment;
                wtSecondModeFragment.longClick();
                wtSecondModeFragment.shortClick();
            }
        } else {
            String isPausedProperty = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "IS_PAUSED"));
            String isActiveProperty = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "IS_ACTIVE"));
            boolean isPaused = isPausedProperty == null ? false : Boolean.valueOf(isPausedProperty);
            boolean isActive = isActiveProperty == null ? false : Boolean.valueOf(isActiveProperty);
            if(!isPaused && isActive) {
                if(driveMode == 0) {
                    WTFragment wtFragment = (WTFragment) fragment;
                    wtFragment.shortClick();
                } else {
                    WTSecondModeFragment wtSecondModeFragment = (WTSecondModeFragment) fragment;
                    wtSecondModeFragment.shortClick();
                }
            }
        }
    }

    /**
     * Toggling sound needs a one-second hold, using the same post-then-cancel pattern as the
     * country buttons; a click sound is requested both before and after the flag flips.
     */
    private void initDisableSoundButton() {
        final Runnable disableSound = new Runnable() {
            @Override
            public void run() {
                soundManager.playButtonClickSound();
                setSoundDisabled(!isSoundDisabled);
                soundManager.playButtonClickSound();
            }
        };
        disableSoundImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mHandler.postDelayed(disableSound, 1000);
                        break;
                    case MotionEvent.ACTION_UP:
                        mHandler.removeCallbacks(disableSound);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Each tick broadcast adds one; on the fifth the blocker returns, the seek bar goes back to 0,
     * the count restarts and the receiver is unregistered until the next unlock.
     */
    private void onTimerLockUpdateReceive(Context context, Intent intent) {
        lockTimer++;

        if (lockTimer == 5) {

            blockerLayout.setVisibility(View.VISIBLE);

            calendarUnblockSeekBar.setProgress(0);
            lockTimer = 0;
            App.getLocalBroadcastManager().unregisterReceiver(broadcastReceiver);
        }
    }

    public void openSettingsActivity() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * An implicit service action is limited to this package with setPackage, which Android
     * requires for service intents from API 21 on. The current drive mode travels as an extra.
     */
    private void initNotificationServiceIntent() {
        notificationServiceIntent = new Intent("com.alretia.tahograf.service.NOTIFICATION_SERVICE");
        notificationServiceIntent.setPackage(getPackageName());
        notificationServiceIntent.putExtra("EXTRA_DRIVE_MODE", driveMode);
    }

    /**
     * QA GPS builds stay on this screen; otherwise MainActivity opens in choosing mode and this
     * activity finishes.
     */
    public void openMainActivity() {
        if (App.isQA_GPS()) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("EXTRA_CHOOSING", true);
        startActivity(intent);
        finish();
    }

    /**
     * Selection state mirrors the two flags. Labels change only when a live country or a manual
     * choice exists. Each button shows its recorded code once set, else a manual choice, else the
     * live country: a started button holding code A keeps A while the live country is B, and an
     * unstarted button without a manual choice shows B.
     */
    protected void updateUI() {
        startCountryView.setSelected(isStartCountry);
        startCountryCodeView.setSelected(isStartCountry);
        endCountryView.setSelected(isEndCountry);
        endCountryCodeView.setSelected(isEndCountry);

        if(isStartCountry && !TextUtils.isEmpty(startDate)) {
            startCountryDate.setText(startDate);
        }

        if (currentCountryCode != null || isStartCountryManualUpdate || isEndCountryManualUpdate) {
            if(isStartCountry && startCountryCode != null) {
                startCountryCodeText.setText(startCountryCode);
                startCountryName.setText(GeocodeUtils.getCurrentPlaceName(startCountryCode));
            } else if (isStartCountryManualUpdate) {
                startCountryCodeText.setText(startCountryCode);
                startCountryName.setText(GeocodeUtils.getCurrentPlaceName(startCountryCode));
            } else {
                startCountryCodeText.setText(currentCountryCode);
                startCountryName.setText(currentCountryName);
            }

            if(isStartCountryManualUpdate) {
                startButtonManualIndicator.setVisibility(View.VISIBLE);
            }
            if(isEndCountry && endCountryCode != null) {
                endCountryCodeText.setText(endCountryCode);
                endCountryName.setText(GeocodeUtils.getCurrentPlaceName(endCountryCode));
            } else if (isEndCountryManualUpdate) {
                endCountryCodeText.setText(endCountryCode);
                endCountryName.setText(GeocodeUtils.getCurrentPlaceName(endCountryCode));
            } else {
                endCountryCodeText.setText(currentCountryCode);
                endCountryName.setText(currentCountryName);
                // The end date is shown only in this fallback branch, i.e. while the end button
                // holds neither a recorded nor a manual code.
                endCountryDate.setText(endDate);
            }
            if(isEndCountryManualUpdate) {
                endButtonManualIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the newest extras, such as EXTRA_EXIT.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        ProcessUtils.setProcessForeground(true);
        soundManager.stopCustomUserAlarm();
        // GPS mode skips the week timers, the notification service and location updates.
        if(isGpsMode) {
            return;
        }
        updateWeekTimersFragment();

        Bundle extras = getIntent().getExtras();
        // An exit request tears down the notification service and the drive-time listener before
        // finishing; otherwise the service is started if it is not running and GPS updates are
        // requested through the permission check.
        if (extras != null && extras.getBoolean("EXTRA_EXIT", false)) {
            ExitActivity.exitApplicationAndRemoveFromRecent(this);
            stopNotificationService();
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentWT);
            if(fragment != null && fragment instanceof WTFragment) {
                ((WTFragment)fragment).stopDriveTimeLocationListener();
            }
            finish();
        } else {
            if (!ProcessUtils.isMyServiceRunning(NotificationService.class, this)) {
                startNotificationService();
            }

            DriverActivityPermissionsDispatcher.enableGPSUpdatesWithPermissionCheck(DriverActivity.this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Below API 23 the super call is skipped, so the default view and fragment state is not
        // written into the bundle there.
        if (Build.VERSION.SDK_INT >= 23) {
            super.onSaveInstanceState(outState);
        }
    }

    private void updateWeekTimersFragment() {
        // The week timers appear only in mode 0 with the drive timer preference enabled; in every
        // other case an existing fragment is removed.
        if(driveMode == 0 && isDriveTimeEnabled()) {
            addWeekTimeFragment();
        } else {
            removeWeekTimeFragment();
        }
    }

    /**
     * Added once under its tag. When it already exists, it refreshes if the reset flag is missing
     * or "true" and then stores false; a missing flag counts as needing a reset, unlike the other
     * booleans here.
     */
    private void addWeekTimeFragment() {
        Fragment weekTimersFragment = getSupportFragmentManager().findFragmentByTag("WEEK_TIMERS_FRAGMENT");
        if(weekTimersFragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_week_timers, new WeekTimersFragment(), "WEEK_TIMERS_FRAGMENT")
                    .commit();
        } else {
            String needResetProperty = PersistantStorage.getProperty("PREFERENCE_WEEKS_DRIVE_TIMER_NEED_RESET");
            boolean needReset = needResetProperty == null || Boolean.valueOf(needResetProperty);
            if (needReset) {
                ((WeekTimersFragment)weekTimersFragment).refresh();
                PersistantStorage.addProperty("PREFERENCE_WEEKS_DRIVE_TIMER_NEED_RESET", String.valueOf(false));
            }
        }
    }

    private void removeWeekTimeFragment() {
        Fragment weekTimersFragment = getSupportFragmentManager().findFragmentByTag("WEEK_TIMERS_FRAGMENT");
        if(weekTimersFragment != null) {
            ((WeekTimersFragment)weekTimersFragment).refresh();
            getSupportFragmentManager().beginTransaction().remove(weekTimersFragment).commit();
        }
    }

    private boolean isDriveTimeEnabled() {
        String isDriveTimeEnabled = PersistantStorage.getProperty("PREFERENCE_DRIVE_TIMER_ENABLED");
        // A missing preference means the drive timer is off.
        return isDriveTimeEnabled == null ? false : Boolean.valueOf(isDriveTimeEnabled);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to the generated dispatcher, which calls the matching annotated method
        // for a grant, denial or never-ask-again.
        DriverActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates run only between onResume and onPause; onResume requests them again.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        ProcessUtils.setProcessForeground(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mChecker != null) {
            mChecker.onDestroy();
        }
        // The relock receiver registered on unlock goes with this screen.
        App.getLocalBroadcastManager().unregisterReceiver(broadcastReceiver);
        App.activitiesLaunched--;
    }

    @Override
    public void onBackPressed() {
        //Do nothing
    }


    /**
     * Both methods use the same intent built in initNotificationServiceIntent.
     */
    public void startNotificationService() {
        startService(notificationServiceIntent);
    }

    public void stopNotificationService() {
        stopService(notificationServiceIntent);
    }

    /**
     * A null fix only shows a failure toast. Until the geocoder exists, the fix is just remembered
     * for onTaskFinished. After that, only a non-null code that differs from the current one plays
     * the country-change sound and redraws, so an unresolved code keeps the previous country.
     */
    private void onLocationChanged(Location location){
        if (location == null) {
            Toast.makeText(this, R.string.text_country_code_check_failure, Toast.LENGTH_SHORT).show();
            return;
        }

        if(GeocodeUtils.getReverseGeoCode() == null) {
            setLastKnownLocation(location);
            return;
        }

        setLastKnownLocation(location);
        String newCountryCode = GeocodeUtils.getCurrentPlaceCode(location);
        if (newCountryCode != null && !newCountryCode.equals(currentCountryCode)) {
            soundManager.playCountryChangeSound();
            setCurrentCountryCode(newCountryCode);
            setCurrentCountryName(GeocodeUtils.getCurrentPlaceName(currentCountryCode));
            updateUI();
        }
    }

    @Override
    public void onReceived(Intent intent) {
        //If location changed
        if (intent.getAction().equals("BROADCAST_ACTION_LOCATION_CHANGED")) {
            Location currentLocation = intent.getParcelableExtra("EXTRA_LOCATION_CHANGED");
            onLocationChanged(currentLocation);
        }
    }

    @Override
    public void onTaskFinished(Boolean aBoolean) {
        if (lastKnownLocation != null) {
            setCurrentCountryCode(GeocodeUtils.getCurrentPlaceCode(lastKnownLocation));
            setCurrentCountryName(GeocodeUtils.getCurrentPlaceName(currentCountryCode));
            updateUI();
        } else {
            Toast.makeText(this, R.string.text_country_code_check_failure, Toast.LENGTH_SHORT).show();
        }
    }

    private void showFragmentDialog(int errorCode) {
        // commitAllowingStateLoss lets the dialog be added even when the callback arrives after
        // the activity state was saved.
        if(isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(LicenseErrorDialogFragment.newInstance(errorCode), "alert");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void initLicenseCheck() {
        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        // Construct the LicenseChecker with a policy.
        mChecker = new LicenseChecker(
                this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)),
                BASE64_PUBLIC_KEY);
        doCheck();
    }

    /**
     * Performs the license check.
     */
    public void doCheck() {
        // Outside production builds no checker exists and this returns at once.
        if (mChecker == null) {
            return;
        }
        try {
            mChecker.checkAccess(mLicenseCheckerCallback);
        } catch (NullPointerException e) {
            return;
        }
    }

    @SuppressLint("MissingPermission")
    @NeedsPermission(value = {android.Manifest.permission.ACCESS_FINE_LOCATION})
    void enableGPSUpdates() {
        // A null looper delivers callbacks on the calling thread's looper, here the main thread.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                mLocationCallback,
                null);
    }

    /**
     * A denial and a permanent refusal both show the same dialog that points to the app's
     * settings.
     */
    @OnPermissionDenied(value = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onWriteExternalDenied() {
        showWriteExternalPermissionDialog();
    }

    @OnNeverAskAgain(value = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onWriteExternalNeverAskAgain() {
        showWriteExternalPermissionDialog();
    }

    @NeedsPermission(value = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void saveImage() {
        // The coordinate panel is filled before the capture so the saved image includes both
        // locations; the reset runnable hides it again.
        if(startCountryLocation != null && endCountryLocation != null) {
            coordsLayout.setVisibility(View.VISIBLE);
            startCountryCoordsView.setText(String.format(getString(R.string.text_coords),
                    "" + startCountryLocation.getLatitude(), "" + startCountryLocation.getLongitude()));
            endCountryCoordsView.setText(String.format(getString(R.string.text_coords),
                    "" + endCountryLocation.getLatitude(), "" + endCountryLocation.getLongitude()));
        }
        new SaveImageTask(this, getWindow().getDecorView().getRootView()).execute();
    }

    /**
     * License callbacks can arrive off the UI thread, so view changes are posted to mHandler. Both
     * allow and dontAllow reveal the fragments; dontAllow also shows an error dialog carrying the
     * policy reason.
     */
    class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        private MyLicenseCheckerCallback() {
        }

        @Override
        public void allow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    linearLayoutFragments.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void dontAllow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    linearLayoutFragments.setVisibility(View.VISIBLE);
                }
            });
            showFragmentDialog(policyReason);
        }

        @Override
        public void applicationError(int errorCode) {

        }
    }

    private void showWriteExternalPermissionDialog() {
        // The Settings button opens this app's details page in a new task so storage access can be
        // granted by hand.
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission)
                .setMessage(R.string.you_dont_have_permission)
                .setPositiveButton(R.string.settings, (dialogInterface, i) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.fromParts("package", this.getPackageName(), null));
                    this.startActivity(intent);
                })
                .setNegativeButton(R.string.ok, null)
                .show();
    }
}
