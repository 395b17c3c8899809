/*
 * Runs the main driver screen in one of three drive modes taken from EXTRA_DRIVE_MODE: modes 0 and
 * 1 show timer layouts, and mode 2 shows the GPS layout. Location fixes come from the fused
 * provider and from onReceived broadcasts, and are reverse-geocoded into a current country.
 * Holding the start or end panel records that country with a time and position, and a finished
 * pair triggers a coordinate screenshot and a reset after resetDelay. Most setters mirror their
 * field into PersistantStorage, so initProperties can restore the state on the next create. A
 * swipe dismisses the lock overlay, five TICK broadcasts bring it back, and production builds wait
 * for a licence answer before showing the timers.
 */
package com.alretia.intexsofttahograf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alretia.intexsofttahograf.adapters.CountryAdapter;
import com.alretia.intexsofttahograf.fragment.IWBFragment;
import com.alretia.intexsofttahograf.fragment.WTFragment;
import com.alretia.intexsofttahograf.fragment.WTSecondModeFragment;
import com.alretia.intexsofttahograf.fragment.WeekTimersFragment;
import com.alretia.intexsofttahograf.service.NotificationService;
import com.alretia.intexsofttahograf.settings.SettingsActivity;
import com.alretia.intexsofttahograf.util.ExitActivity;
import com.alretia.intexsofttahograf.util.IWBListener;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.ProcessUtils;
import com.alretia.intexsofttahograf.util.SaveImageTask;
import com.alretia.intexsofttahograf.util.ScreenshotUtils;
import com.alretia.intexsofttahograf.util.SoundManager;
import com.alretia.intexsofttahograf.util.StringUtils;
import com.alretia.intexsofttahograf.util.ViewUtils;
import com.alretia.intexsofttahograf.util.geocode.GeocodeUtils;
import com.alretia.intexsofttahograf.util.geocode.InitGeocodeUtilsTask;
import com.alretia.intexsofttahograf.util.geocode.TaskFinishedCallback;
import com.alretia.intexsofttahograf.util.location.LocationChangesReceiverCallback;
import com.alretia.intexsofttahograf.util.view.OnSwipeTouchListener;

import java.util.Date;

/**
 * Receives location broadcasts through onReceived, the end of the geocoder load through
 * onTaskFinished, and the IWB fragment's three display callbacks through the IWBListener methods.
 */
public class DriverActivity extends AppCompatActivity implements LocationChangesReceiverCallback,
        TaskFinishedCallback<Boolean>, IWBListener {

    /**
     * Public key handed to LicenseChecker so it can verify the licence server's signed responses.
     */
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    /**
     * Keys under which the setters store state and initProperties reads it back; renaming one
     * leaves values stored under the old key unread.
     */
    private static final String PREFERENCE_END_COUNTRY_CODE = "PREFERENCE_END_COUNTRY_CODE";
    private static final String PREFERENCE_IS_SOUND_DISABLED = "PREFERENCE_IS_SOUND_DISABLED";
    private static final String CURRENT_COUNTRY_CODE = "CURRENT_COUNTRY_CODE";
    private static final String CURRENT_COUNTRY_NAME = "CURRENT_COUNTRY_NAME";
    private static final String PREFERENCE_IS_START_COUNTRY = "PREFERENCE_IS_START_COUNTRY";
    private static final String PREFERENCE_IS_END_COUNTRY = "PREFERENCE_IS_END_COUNTRY";
    private static final String PREFERENCE_START_LOCATION = "PREFERENCE_START_LOCATION";
    private static final String PREFERENCE_END_LOCATION = "PREFERENCE_END_LOCATION";
    private static final String PREFERENCE_START_COUNTRY_CODE = "PREFERENCE_START_COUNTRY_CODE";
    private static final String PREFERENCE_LAST_KNOWN_LOCATION = "PREFERENCE_LAST_KNOWN_LOCATION";
    private static final String PREFERENCE_IS_GPS_MODE = "PREFERENCE_IS_GPS_MODE";
    private static final String PREFS_START_DATE = "PREFS_START_DATE";
    private static final String PREFS_END_DATE = "PREFS_END_DATE";

    /**
     * Holds an absolute epoch time in milliseconds, the moment the pending reset of both panels is
     * due.
     */
    private static final String PREFERENCE_RESET_TIME = "PREFERENCE_RESET_TIME";
    public static final String IS_START_COUNTRY_MANUAL_UPDATE = "isStartCountryManualUpdate";
    public static final String IS_END_COUNTRY_MANUAL_UPDATE = "isEndCountryManualUpdate";
    private static final int FASTEST_LOCATION_INTERVAL = 0;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;

    /**
     * Static and public, so they are shared by every instance; isSoundDisabled is written and
     * persisted only through setSoundDisabled.
     */
    public static boolean isSBTimerActive;
    public static boolean isSoundDisabled;
    /**
     * Interval in milliseconds for the fused location request built in onCreate.
     */
    private static final int LOCATION_INTERVAL = 1000;
    private static final float LOCATION_DISTANCE = 100;
    /**
     * Restored from the ACTIVE_COUNT property in initProperties and changed only through
     * setActiveTimersCount, which persists each change.
     */
    public static int activeTimersCount;

    /**
     * Created during construction on the main thread, so everything it runs touches views safely:
     * the long-press runnables, the reset, the hiding of the coordinates overlay and the auto-hide
     * of the toggle layout.
     */
    private Handler mHandler = new Handler();
    private SoundManager soundManager;
    private Intent notificationServiceIntent;
    /**
     * 0 and 1 are the two timer layouts and 2 is the GPS layout; onCreate rejects any other value.
     */
    private int driveMode = 0;
    /**
     * Tracks whether iwbLayout is expanded; it starts true, so the first tap on the toggle
     * collapses it.
     */
    private boolean isIWBVisible = true;
    private boolean isGpsMode = false;

    @BindView(R.id.start_button_manual_indicator)
    View startButtonManualIndicator;
    @BindView(R.id.end_button_manual_indicator)
    View endButtonManualIndicator;
    @BindView(R.id.seekbar_unblock)
    SeekBar calendarUnblockSeekBar;
    @BindView(R.id.containerCalendarUnblockSeekBar)
    LinearLayout containerCalendarUnblockSeekBar;
    @BindView(R.id.timerLock)
    LinearLayout blockerLayout;
    @BindView(R.id.coordsLayout)
    LinearLayout coordsLayout;
    /**
     * Separate handler that only runs the 400 ms delayed unlock step.
     */
    Handler mBlockHandler = new Handler();

    @BindView(R.id.toggleLayout)
    ConstraintLayout toggleLayout;
    @BindView(R.id.startLayout)
    LinearLayout startCountryLayout;
    @BindView(R.id.stopLayout)
    LinearLayout endCountryLayout;
    @BindView(R.id.endView)
    LinearLayout endCountryView;
    @BindView(R.id.endCountryCodeView)
    ConstraintLayout endCountryCodeView;
    @BindView(R.id.startView)
    LinearLayout startCountryView;
    @BindView(R.id.startCountryCodeView)
    ConstraintLayout startCountryCodeView;
    @BindView(R.id.startCountryText)
    TextView startCountryText;
    @BindView(R.id.endCountryText)
    TextView endCountryText;
    @BindView(R.id.startCountryCode)
    TextView startCountryCodeText;
    @BindView(R.id.endCountryCode)
    TextView endCountryCodeText;
    @BindView(R.id.endCountryName)
    TextView endCountryName;
    @BindView(R.id.endCountryDate)
    TextView endCountryDate;
    @BindView(R.id.startCountryName)
    TextView startCountryName;
    @BindView(R.id.startCountryDate)
    TextView startCountryDate;
    @BindView(R.id.disable_sound)
    ImageView disableSoundImageView;
    @BindView(R.id.linear_layout_fragments)
    ConstraintLayout linearLayoutFragments;
    @BindView(R.id.linear_layout)
    LinearLayout linearLayout;
    @BindView(R.id.iwb_layout)
    LinearLayout iwbLayout;
    @BindView(R.id.imageViewLayoutToggleLeft)
    ImageView imageViewLayoutToggleLeft;
    @BindView(R.id.imageViewLayoutToggleRight)
    ImageView imageViewLayoutToggleRight;
    @BindView(R.id.layout_toggle_iwb)
    LinearLayout toggleIWBLayout;
    @BindView(R.id.toggleIWBText)
    TextView toggleIWBTextView;
    @BindView(R.id.startCountryCoordsView)
    TextView startCountryCoordsView;
    @BindView(R.id.endCountryCoordsView)
    TextView endCountryCoordsView;
    @BindView(R.id.right)
    ConstraintLayout mSideContainerRight;
    @BindView(R.id.left)
    ConstraintLayout mSideContainerLeft;
    private float right;
    private float left;
    private float up;
    private float down;
    private int minDistanceSwipe;

    private AnimationDrawable disableSoundButtonAnimation;

    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    /**
     * Salt passed, with the package name and ANDROID_ID, to the encoder ServerManagedPolicy uses
     * for its stored licence responses.
     */
    private static final byte[] SALT = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};

    /**
     * When both of these are true the crossing is complete and a reset is pending or running.
     */
    private boolean isStartCountry;
    private boolean isEndCountry;
    private Location startCountryLocation;
    private Location endCountryLocation;
    private String startCountryCode;
    private String endCountryCode;
    private String currentCountryCode;
    private String currentCountryName;
    private String startDate;
    private String endDate;
    private long startTime;
    private Location lastKnownLocation;
    private boolean isStartCountryManualUpdate = false;
    private boolean isEndCountryManualUpdate = false;
    /**
     * Delay in milliseconds between an end press and the reset of both panels, fixed once in
     * onCreate.
     */
    private long resetDelay;
    private long resetTime;
    private AnimationDrawable toggleLayoutAnimation;
    /**
     * Counts TICK broadcasts since the last unlock; onTimerLockUpdateReceive relocks when it
     * reaches 5, and the toggle auto-hide sets it back to 0.
     */
    private int lockTimer = 0;
    private boolean started = true;

    /**
     * Picks the layout for the drive mode, binds views, wires the gestures, restores the persisted
     * state and finally re-arms any pending reset. ButterKnife.bind must come before any view
     * access, and initProperties must run before updateUI and before the runnables below read the
     * restored fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matching decrement is in onDestroy.
        App.activitiesLaunched++;
        // The mode defaults to 0 when the extra is absent and is persisted before the layout is
        // chosen.
        driveMode = getIntent().getIntExtra("EXTRA_DRIVE_MODE", 0);
        setDriveMode(driveMode);
        int layout;
        switch (driveMode) {
            case 0:
                layout = R.layout.activity_driver;
                setIsGpsMode(false);
                break;
            case 1:
                layout = R.layout.activity_driver_second_mode;
                setIsGpsMode(false);
                break;
            case 2:
                layout = R.layout.activity_gps_mode;
                setIsGpsMode(true);
                break;
            default:
                // Fails fast on unknown modes, so for example mode 3 throws before any layout is
                // set.
                throw new IllegalArgumentException("Unknown a driver mode: " + driveMode);
        }
        setContentView(layout);
        ButterKnife.bind(this);
        // Must run after setContentView, because the IWB fragment comes from the inflated layout.
        setIWBListener();
        // The geocoder data is loaded once per process; the task receives this activity as its
        // callback, so onTaskFinished runs when loading ends.
        if (GeocodeUtils.getReverseGeoCode() == null) {
            InitGeocodeUtilsTask task = new InitGeocodeUtilsTask(this, this);
            task.execute();
        }
        // Example: a production build in mode 0 waits 20000 ms after an end press before clearing,
        // while a debug build or mode 1 waits 3000 ms.
        resetDelay = (App.isDebug() || driveMode == 1) ? 3000 : 20000;
        Runnable runnable = () -> coordsLayout.setVisibility(View.GONE);
        // The tag keeps the last seen visibility so the listener, which fires on every layout
        // pass, acts only when the visibility actually changes.
        coordsLayout.setTag(coordsLayout.getVisibility());
        coordsLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int value = coordsLayout.getVisibility();
            if ((int) coordsLayout.getTag() != value) {
                coordsLayout.setTag(value);
                // saveImage makes the overlay visible; the screenshot is taken on the following
                // layout pass, so the coordinate texts are already drawn, and the overlay is
                // hidden 3000 ms later while the bitmap is saved in the background.
                if (value == View.VISIBLE) {
                    Bitmap b = ScreenshotUtils.takeScreenshot(getWindow().getDecorView().getRootView());
                    if (b == null) {
                        // On a null bitmap the listener returns before scheduling the hide and
                        // before saving.
                        return;
                    }
                    mHandler.postDelayed(runnable, 3000);
                    new SaveImageTask(this, b).execute();
                }
            }
        });

        // One Animation instance drives both side containers; fillAfter keeps them at the final
        // scale.
        Animation scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_container);
        scaleAnimation.setFillAfter(true);
        mSideContainerLeft.startAnimation(scaleAnimation);
        mSideContainerRight.startAnimation(scaleAnimation);

        if (toggleIWBLayout != null) {
            // Expands iwbLayout to the dimension height or collapses it to 0, and rotates both
            // arrow images to match the new state.
            toggleIWBLayout.setOnClickListener(view -> {
                if (!isIWBVisible) {
                    int height = getResources().getDimensionPixelSize(R.dimen.height_activity_driver_layout_iwb);
                    ViewUtils.expand(iwbLayout, height);
                    ViewUtils.rotate(imageViewLayoutToggleLeft, this, false);
                    ViewUtils.rotate(imageViewLayoutToggleRight, this, false);
                    isIWBVisible = true;
                } else {
                    ViewUtils.collapse(iwbLayout, 0);
                    ViewUtils.rotate(imageViewLayoutToggleLeft, this, true);
                    ViewUtils.rotate(imageViewLayoutToggleRight, this, true);
                    isIWBVisible = false;
                }
            });
        }

        minDistanceSwipe = getWindow().getWindowManager().getDefaultDisplay().getWidth() / 4;

        if (blockerLayout != null) {
            // Each press on the overlay toggles toggleLayout. Showing it starts a 5000 ms timer
            // that hides it again if it is still shown, keeps the overlay up and zeroes lockTimer.
            // Returning true consumes every touch, so the touch goes no further.
            blockerLayout.setOnTouchListener((view, motionEvent) -> {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (toggleLayout.getVisibility() == View.VISIBLE) {
                            toggleLayout.setVisibility(View.GONE);
                        } else {
                            toggleLayout.setVisibility(View.VISIBLE);
                            mHandler.postDelayed(() -> {
                                if (toggleLayout.getVisibility() == View.VISIBLE) {
                                    blockerLayout.setVisibility(View.VISIBLE);
                                    toggleLayout.setVisibility(View.GONE);
                                    lockTimer = 0;
                                }
                            }, 5000);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return true;
            });

            containerCalendarUnblockSeekBar.setOnTouchListener(new OnSwipeTouchListener(DriverActivity.this) {
                @Override
                public void onSwipeRightOrClicked(){
                    if (calendarUnblockSeekBar.getProgress() == 0) {
                        calendarUnblockSeekBar.setProgress(100);
                        mBlockHandler.postDelayed(() -> {
                            blockerLayout.setVisibility(View.GONE);
                            toggleLayout.setVisibility(View.GONE);

                            // Drops the previous receiver before registering a new one, so
                            // repeated unlocks never count ticks twice.
                            App.getLocalBroadcastManager().unregisterReceiver(broadcastReceiver);
                            broadcastReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    onTimerLockUpdateReceive(context, intent);
                                }
                            };
                            App.getLocalBroadcastManager().registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.TICK"));
                        }, 400);
                    }
                }
            });
        }

        soundManager = SoundManager.getInstance();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Requests a fix every 1000 ms at high accuracy; updates start in enableGPSUpdates after
        // the permission check in onResume and stop in onPause.
        mLocationRequest = LocationRequest.create()
                .setInterval(LOCATION_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A batch can carry several fixes; each is handled in order, so the last one
                // decides the current country.
                for (Location location : locationResult.getLocations()) {
                    onLocationChanged(location);
                }
            }
        };
        // Built here because driveMode is already set and goes into the intent as an extra.
        initNotificationServiceIntent();

        // The activity-wide touch listener is installed only in production and QA builds.
        if (App.isProd() || App.isQA()) {
            linearLayout.setOnTouchListener(new DriverActivityTouchListener(this));
        }

        // Needs the bound manual indicator views, so it runs after ButterKnife.bind.
        initProperties();

        updateUI();

        initDisableSoundButton();

        // Fires after a 1000 ms hold on the start panel and only while the start label is not
        // selected. It records the last fix, the date and, unless the user picked a country by
        // hand, the current country code, then tells the timer fragment through
        // countryStarted(true).
        Runnable start = () -> {
            if (!startCountryText.isSelected()) {
                soundManager.playButtonClickSound();

                setStartCountry(true);
                setStartCountryLocation(lastKnownLocation);
                if (!isStartCountryManualUpdate) {
                    setStartCountryCode(currentCountryCode);
                }
                setStartDate(StringUtils.dateToString(this, new Date(System.currentTimeMillis())));
                startCountryDate.setText(startDate);

                updateUI();

                countryStarted(true);
            }
        };

        // Clears both panels: flags, dates, manual choices with their indicators, codes and
        // labels. Each value goes through its setter so the cleared state is persisted too.
        Runnable cancel = () -> {
            setStartCountry(false);
            setEndCountry(false);

            setStartDate(null);
            setEndDate(null);
            startCountryDate.setText(null);
            endCountryDate.setText(null);

            setStartCountryManualUpdate(false);
            startButtonManualIndicator.setVisibility(View.INVISIBLE);
            setEndCountryManualUpdate(false);
            endButtonManualIndicator.setVisibility(View.INVISIBLE);

            startCountryCodeText.setText("");
            startCountryName.setText("");
            endCountryCodeText.setText("");
            endCountryName.setText("");
            setStartCountryCode(null);
            setEndCountryCode(null);

            updateUI();
        };

        // Fires after a 1000 ms hold on the end panel. It marks both panels, records the end
        // position and date, asks the permission dispatcher to run saveImage, schedules the reset,
        // persists its due time and tells the timer fragment about the end. It does not set
        // endCountryCode, so without a manual choice the end panel keeps showing the live country.
        Runnable end = () -> {
            soundManager.playButtonClickSound();
            soundManager.vibrate();

            setStartCountry(true);
            setEndCountry(true);
            setEndCountryLocation(lastKnownLocation);
            setEndDate(StringUtils.dateToString(this, new Date(System.currentTimeMillis())));
            endCountryDate.setText(endDate);

            updateUI();

            DriverActivityPermissionsDispatcher.saveImageWithPermissionCheck(this);

            mHandler.postDelayed(cancel, resetDelay);
            // Example: an end press at 1,000,000 ms in a production build in mode 0 stores
            // 1,020,000 as the reset time.
            setResetTime(System.currentTimeMillis() + resetDelay);
            countryStarted(false);
        };

        // The GestureDetector sees every event, so a double tap opens the start country picker. A
        // press schedules start after 1000 ms and a release cancels it, so only holds of at least
        // a second record the start.
        startCountryLayout.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector = new GestureDetector(startCountryLayout.getContext(), new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {

                    showCountryDialog(true);
                    return super.onDoubleTap(e);
                }
            });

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

        // Same scheme as the start panel, but it drives the end runnable and opens the picker for
        // the end country.
        endCountryLayout.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector = new GestureDetector(getBaseContext(), new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    showCountryDialog(false);
                    return super.onDoubleTap(e);

                }
            });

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
        });

        long currentTime = System.currentTimeMillis();

        // Re-arms a reset that was pending when the activity was recreated. Example: resetTime
        // 1,020,000 and now 1,005,000 schedules cancel in 15,000 ms, and a time already past runs
        // it at once. Storing now as resetTime makes a further recreation reset with no delay.
        if (startCountryText.isSelected() && endCountryText.isSelected()) {
            long remainingTime = 0;
            if (currentTime < resetTime) {
                remainingTime = resetTime - currentTime;
            }
            mHandler.postDelayed(cancel, remainingTime);
            setResetTime(currentTime);
        }

        // The timers show once the licence check answers; only non-production builds skip it.
        if (App.isProd()) {
            initLicenseCheck();
        } else {
            linearLayoutFragments.setVisibility(View.VISIBLE);
        }
    }

    /**
     * TICK receiver created on each unlock; it is null until the first unlock, removed on the
     * fifth tick and unregistered again in onDestroy.
     */
    protected BroadcastReceiver broadcastReceiver;

    /**
     * Registers this activity with the IWB fragment in the fragmentIWB container so it gets the
     * IWBListener callbacks; it does nothing when the fragment manager is destroyed or the
     * container holds no IWBFragment.
     */
    private void setIWBListener() {
        if (!getSupportFragmentManager().isDestroyed()) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentIWB);
            if (fragment != null) {
                if (fragment instanceof IWBFragment) {
                    ((IWBFragment) fragment).setIWBListener(this);
                }
            }
        }
    }

    /**
     * Preselects the panel's stored code, or the current country when none is stored. Tapping a
     * row only moves the adapter's selection; nothing is stored until the confirm button, so
     * dismissing the dialog keeps the old values.
     */
    private void showCountryDialog(boolean isStart) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final CountryAdapter adapter = new CountryAdapter(new ContextThemeWrapper(getBaseContext(), R.style.SelectCountryStyle));
        int selectedItem;

        if (isStart) {
            selectedItem = adapter.setupSelectedCountry(startCountryCode == null ? currentCountryCode : startCountryCode);
        } else {
            selectedItem = adapter.setupSelectedCountry(endCountryCode == null ? currentCountryCode : endCountryCode);
        }

        builder.setSingleChoiceItems(adapter, selectedItem, (dialogInterface, pos) -> {
            adapter.selectCountry(pos);
            adapter.notifyDataSetChanged();
        });
        adapter.notifyDataSetChanged();

        // The button text is empty, so the check icon set below is its only label. Confirming
        // marks the choice as manual, which keeps the start runnable from overwriting it and shows
        // the indicator.
        builder.setPositiveButton("", (dialogInterface, pos) -> {
            if (isStart) {
                setStartCountryCode(adapter.getCountryCode());
                setStartCountryManualUpdate(true);
            } else {
                setEndCountryCode(adapter.getCountryCode());
                setEndCountryManualUpdate(true);
            }
            updateUI();
        });

        builder.setPositiveButtonIcon(ResourcesCompat.getDrawable(getBaseContext().getResources(), R.drawable.ic_check_button, getTheme()));
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Forwards a start or end press to the drive timer fragment, which must be a WTFragment in
     * mode 0 and a WTSecondModeFragment in any other mode. A start sends a long click and then a
     * short click. An end sends a short click only when the stored flags say the timer is active
     * and not paused.
     */
    private void countryStarted(boolean isStart) {
        if (!getSupportFragmentManager().isDestroyed()) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragmentWT);
            // The timer of this mode is added when missing, at once, so the lookup right after the
            // commit finds it. The log records whether it returned one of the two timer types, and
            // the clicks below are sent only if it did.
            if (f == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentWT, this.driveMode == 0 ? new WTFragment() : new WTSecondModeFragment()).commitNow();
                f = getSupportFragmentManager().findFragmentById(R.id.fragmentWT);
                FirebaseCrashlytics.getInstance().log("NULL FRAGMENT DriverActivity, instance of WTFragment / WTSecondModeFragment: " + (f instanceof WTFragment || f instanceof WTSecondModeFragment));
            }
            if (isStart) {
                if (this.driveMode == 0) {
                    if (f instanceof WTFragment) {
                        ((WTFragment) f).longClick();
                        ((WTFragment) f).shortClick();
                    }
                } else if (f instanceof WTSecondModeFragment) {
                    ((WTSecondModeFragment) f).longClick();
                    ((WTSecondModeFragment) f).shortClick();
                }
            } else {
                // Absent flags read as false. Example: IS_ACTIVE "true" with IS_PAUSED absent
                // sends the click, while IS_PAUSED "true" sends nothing.
                String isPausedStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "IS_PAUSED"));
                String isActiveStr = PersistantStorage.getProperty(PersistantStorage.getPropertyName("WT_SYNC", "IS_ACTIVE"));
                boolean isPaused = isPausedStr != null && Boolean.parseBoolean(isPausedStr);
                boolean isActive = isActiveStr != null && Boolean.parseBoolean(isActiveStr);

                if (!isPaused && isActive) {
                    if (this.driveMode == 0) {
                        if (f instanceof WTFragment) {
                            ((WTFragment) f).shortClick();
                        }
                    } else if (f instanceof WTSecondModeFragment) {
                        ((WTSecondModeFragment) f).shortClick();
                    }
                }
            }
        }
    }


    /**
     * A 1000 ms hold on the sound button flips the sound flag through setSoundDisabled, which
     * persists it and swaps the background; releasing earlier cancels the change.
     */
    private void initDisableSoundButton() {
        Runnable enableSound = () -> {
            soundManager.playButtonClickSound();
            setSoundDisabled(!isSoundDisabled);
            soundManager.playButtonClickSound();
        };

        this.disableSoundImageView.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mHandler.postDelayed(enableSound, 1000);
                    break;
                case MotionEvent.ACTION_UP:
                    mHandler.removeCallbacks(enableSound);
                    break;
            }
            return true;
        });
    }

    /**
     * Runs on each TICK after an unlock. The pre-increment makes the fifth tick relock, for
     * example 4 becomes 5 and triggers. Progress goes back to 0 so the swipe can unlock again, and
     * unregistering the receiver stops counting until the next unlock.
     */
    final void onTimerLockUpdateReceive(Context context, Intent intent) {
        if (++lockTimer == 5) {
            blockerLayout.setVisibility(View.VISIBLE);
            calendarUnblockSeekBar.setProgress(0);
            lockTimer = 0;

            App.getLocalBroadcastManager().unregisterReceiver(broadcastReceiver);
        }
    }

    public void openSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Setting the package keeps the action intent inside this app; the same intent object later
     * starts and stops the service.
     */
    private void initNotificationServiceIntent() {
        notificationServiceIntent = new Intent("com.alretia.tahograf.service.NOTIFICATION_SERVICE");
        notificationServiceIntent.setPackage(getPackageName());
        notificationServiceIntent.putExtra("EXTRA_DRIVE_MODE", driveMode);
    }

    /**
     * Does nothing in QA GPS builds; otherwise it opens MainActivity in choosing mode and finishes
     * this screen.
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

    @Override
    protected void onStart() {
        super.onStart();
        // The foreground flag is set in onStart and onResume and cleared in onPause and onStop.
        ProcessUtils.setProcessForeground(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ProcessUtils.setProcessForeground(false);
    }

    /**
     * Syncs the panels with the fields. The label block runs only when there is a current country
     * or a manual choice. For each panel it shows the recorded code while the panel is active and
     * has one, else the manual code, else the live current country. Indicators are only shown
     * here; the cancel runnable hides them.
     */
    protected void updateUI() {
        startCountryView.setSelected(isStartCountry);
        startCountryCodeView.setSelected(isStartCountry);
        endCountryView.setSelected(isEndCountry);
        endCountryCodeView.setSelected(isEndCountry);

        if (isStartCountry && !TextUtils.isEmpty(startDate)) {
            startCountryDate.setText(startDate);
        }

        if (currentCountryCode != null || isStartCountryManualUpdate || isEndCountryManualUpdate) {
            if (isStartCountry && startCountryCode != null) {
                startCountryCodeText.setText(startCountryCode);
                startCountryName.setText(GeocodeUtils.getCurrentPlaceName(startCountryCode));
            } else {
                if (isStartCountryManualUpdate) {
                    startCountryCodeText.setText(startCountryCode);
                    startCountryName.setText(GeocodeUtils.getCurrentPlaceName(startCountryCode));
                } else {
                    startCountryCodeText.setText(currentCountryCode);
                    startCountryName.setText(currentCountryName);
                }
            }
            if (isStartCountryManualUpdate) {
                startButtonManualIndicator.setVisibility(View.VISIBLE);
            }

            if (isEndCountry && endCountryCode != null) {
                endCountryCodeText.setText(endCountryCode);
                endCountryName.setText(GeocodeUtils.getCurrentPlaceName(endCountryCode));
            } else {
                if (isEndCountryManualUpdate) {
                    endCountryCodeText.setText(endCountryCode);
                    endCountryName.setText(GeocodeUtils.getCurrentPlaceName(endCountryCode));
                } else {
                    endCountryCodeText.setText(currentCountryCode);
                    endCountryName.setText(currentCountryName);
                    // In the live fallback this also copies endDate, which is null after a reset,
                    // so the old end date disappears.
                    endCountryDate.setText(endDate);
                }
            }
            if (isEndCountryManualUpdate) {
                endButtonManualIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so onResume reads the extras of the newest launch, such as
        // EXTRA_EXIT.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        ProcessUtils.setProcessForeground(true);
        soundManager.stopCustomUserAlarm();

        // GPS mode stops here, so it gets no week timers, exit handling, notification service,
        // location updates or seekbar reset.
        if (isGpsMode) {
            return;
        }

        updateWeekTimersFragment();

        Bundle extras = this.getIntent().getExtras();
        // An exit request closes the app and removes it from recents, stops the notification
        // service and the WTFragment location listener, then finishes.
        if (extras != null && extras.getBoolean("EXTRA_EXIT", false)) {
            ExitActivity.exitApplicationAndRemoveFromRecent(this);
            this.stopNotificationService();
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragmentWT);
            if (f != null && f instanceof WTFragment) {
                ((WTFragment) f).stopDriveTimeLocationListener();
            }
            finish();
        } else {
            // Starts the service only when it is not already running and
            // ProcessUtils.checkImportance allows it.
            if (!ProcessUtils.isMyServiceRunning(NotificationService.class, this) && ProcessUtils.checkImportance(this)) {
                this.startNotificationService();
            }
            // Goes through the permission dispatcher, which calls enableGPSUpdates once location
            // permission is held.
            DriverActivityPermissionsDispatcher.enableGPSUpdatesWithPermissionCheck(this);
        }
        // Resets the unlock seekbar on every resume so the swipe is accepted again.
        calendarUnblockSeekBar.setProgress(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Below API 23 the super call is skipped, so no instance state is saved on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.onSaveInstanceState(outState);
        }
    }

    private void updateWeekTimersFragment() {
        // The week timers are shown only in mode 0 and only when PREFERENCE_DRIVE_TIMER_ENABLED is
        // stored as "true".
        boolean isVisible = (driveMode == 0 && isDriveTimeEnabled());
        if (isVisible) {
            addWeekTimeFragment();
        } else {
            removeWeekTimeFragment();
        }
    }

    /**
     * Adds the fragment under its tag when it is missing. When it exists, an absent or "true"
     * need-reset flag triggers one refresh and then stores false, so later resumes skip the
     * refresh until the flag is set again.
     */
    private void addWeekTimeFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("WEEK_TIMERS_FRAGMENT");
        if (f == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_week_timers, new WeekTimersFragment(), "WEEK_TIMERS_FRAGMENT").commit();
        } else {
            String weeksNeedResetStr = PersistantStorage.getProperty("PREFERENCE_WEEKS_DRIVE_TIMER_NEED_RESET");
            boolean needReset = (weeksNeedResetStr == null || Boolean.parseBoolean(weeksNeedResetStr));
            if (needReset) {
                ((WeekTimersFragment) f).refresh();
                PersistantStorage.addProperty("PREFERENCE_WEEKS_DRIVE_TIMER_NEED_RESET", String.valueOf(false));
            }
        }
    }

    /**
     * Refreshes the fragment once more before removing it.
     */
    private void removeWeekTimeFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("WEEK_TIMERS_FRAGMENT");
        if (f != null) {
            ((WeekTimersFragment) f).refresh();
            getSupportFragmentManager().beginTransaction().remove(f).commit();
        }
    }

    private boolean isDriveTimeEnabled() {
        String isDriveTimerEnabledStr = PersistantStorage.getProperty("PREFERENCE_DRIVE_TIMER_ENABLED");
        return isDriveTimerEnabledStr != null && Boolean.parseBoolean(isDriveTimerEnabledStr);
    }


    /**
     * Forwards the results to the dispatcher, which runs enableGPSUpdates or saveImage when the
     * permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DriverActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the updates that onResume requested, so none arrive while the screen is paused.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        ProcessUtils.setProcessForeground(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mChecker exists only in production builds, so the null check covers the other builds.
        if (mChecker != null) mChecker.onDestroy();
        // The relock receiver registered on unlock goes with this screen.
        App.getLocalBroadcastManager().unregisterReceiver(broadcastReceiver);
        App.activitiesLaunched--;
    }

    public void startNotificationService() {
        startService(notificationServiceIntent);
    }

    public void stopNotificationService() {
        stopService(notificationServiceIntent);
    }

    public void setLockTimer(int lockTimer) {
        this.lockTimer = lockTimer;
    }

    /**
     * Updates the static flag, persists it and shows the red background while sound is disabled.
     */
    public void setSoundDisabled(boolean soundDisabled) {
        isSoundDisabled = soundDisabled;
        PersistantStorage.addProperty(PREFERENCE_IS_SOUND_DISABLED, String.valueOf(isSoundDisabled));
        if (isSoundDisabled) {
            this.disableSoundImageView.setBackgroundResource(R.drawable.bg_button_disable_sound_on_red);
        } else {
            this.disableSoundImageView.setBackgroundResource(R.drawable.bg_button_disable_sound_off);
        }
    }

    public void setCurrentCountryCode(String currentCountryCode) {
        this.currentCountryCode = currentCountryCode;
        PersistantStorage.addProperty(CURRENT_COUNTRY_CODE, currentCountryCode);
    }

    public void setCurrentCountryName(String currentCountryName) {
        this.currentCountryName = currentCountryName;
        PersistantStorage.addProperty(CURRENT_COUNTRY_NAME, currentCountryName);
    }

    public boolean isStartCountry() {
        return isStartCountry;
    }

    public void setStartCountry(boolean isStartCountry) {
        this.isStartCountry = isStartCountry;
        PersistantStorage.addProperty(PREFERENCE_IS_START_COUNTRY, Boolean.toString(isStartCountry));
    }

    public boolean isEndCountry() {
        return isEndCountry;
    }

    public void setEndCountry(boolean isEndCountry) {
        this.isEndCountry = isEndCountry;
        PersistantStorage.addProperty(PREFERENCE_IS_END_COUNTRY, Boolean.toString(isEndCountry));
    }

    /**
     * A null location clears the field but leaves the stored position untouched, so initProperties
     * would restore the previous one.
     */
    public void setStartCountryLocation(Location startCountryLocation) {
        this.startCountryLocation = startCountryLocation;
        if (startCountryLocation != null) {
            // Stored as "lat lon" separated by a space; initProperties reads it back with
            // StringUtils.getLocationFromString.
            PersistantStorage.addProperty(PREFERENCE_START_LOCATION,
                    String.format("%s %s", startCountryLocation.getLatitude(), startCountryLocation.getLongitude()));
        }
    }

    public void setEndCountryLocation(Location endCountryLocation) {
        this.endCountryLocation = endCountryLocation;
        if (endCountryLocation != null) {
            PersistantStorage.addProperty(PREFERENCE_END_LOCATION,
                    String.format("%s %s", endCountryLocation.getLatitude(), endCountryLocation.getLongitude()));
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

    public void setLastKnownLocation(Location lastKnownLocation) {
        this.lastKnownLocation = lastKnownLocation;
        if (lastKnownLocation != null) {
            PersistantStorage.addProperty(PREFERENCE_LAST_KNOWN_LOCATION,
                    String.format("%s %s", lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
        }
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
        PersistantStorage.addProperty(PREFS_START_DATE, startDate);
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
        PersistantStorage.addProperty(PREFS_END_DATE, endDate);
    }

    public void setStartCountryManualUpdate(boolean startCountryManualUpdate) {
        isStartCountryManualUpdate = startCountryManualUpdate;
        PersistantStorage.addProperty(IS_START_COUNTRY_MANUAL_UPDATE, String.valueOf(isStartCountryManualUpdate));
    }

    public void setEndCountryManualUpdate(boolean endCountryManualUpdate) {
        isEndCountryManualUpdate = endCountryManualUpdate;
        PersistantStorage.addProperty(IS_END_COUNTRY_MANUAL_UPDATE, String.valueOf(isEndCountryManualUpdate));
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
     * Adds or removes one and persists the result; there is no lower bound, so two decrements from
     * 1 give -1.
     */
    public static void setActiveTimersCount(boolean increase) {
        if (increase) {
            activeTimersCount++;
        } else {
            activeTimersCount--;
        }
        PersistantStorage.addProperty("ACTIVE_COUNT", Integer.toString(activeTimersCount));
    }

    public void setDriveMode(int driveMode) {
        this.driveMode = driveMode;
        PersistantStorage.addProperty("DRIVE_MODE", Integer.toString(driveMode));
    }

    public static void setIsSBTimerActive(boolean isActive) {
        isSBTimerActive = isActive;
    }

    /**
     * Restores the persisted state. Absent booleans parse as false, absent numbers become 0 and
     * absent locations null. The sound flag goes through its setter so the button background
     * matches, and only the manual indicators that are set are made visible.
     */
    public void initProperties() {
        setSoundDisabled(Boolean.parseBoolean(PersistantStorage.getProperty(PREFERENCE_IS_SOUND_DISABLED)));
        isStartCountry = Boolean.parseBoolean(PersistantStorage.getProperty(PREFERENCE_IS_START_COUNTRY));
        isEndCountry = Boolean.parseBoolean(PersistantStorage.getProperty(PREFERENCE_IS_END_COUNTRY));
        isGpsMode = Boolean.parseBoolean(PersistantStorage.getProperty(PREFERENCE_IS_GPS_MODE));
        currentCountryCode = PersistantStorage.getProperty(CURRENT_COUNTRY_CODE);
        currentCountryName = PersistantStorage.getProperty(CURRENT_COUNTRY_NAME);
        startDate = PersistantStorage.getProperty(PREFS_START_DATE);
        endDate = PersistantStorage.getProperty(PREFS_END_DATE);
        String tmp = PersistantStorage.getProperty(PREFERENCE_RESET_TIME);
        resetTime = tmp == null ? 0 : Long.parseLong(tmp);
        tmp = PersistantStorage.getProperty("ACTIVE_COUNT");
        activeTimersCount = tmp == null ? 0 : Integer.parseInt(tmp);
        tmp = PersistantStorage.getProperty(PREFERENCE_START_LOCATION);
        startCountryLocation = tmp == null ? null : StringUtils.getLocationFromString(tmp);
        tmp = PersistantStorage.getProperty(PREFERENCE_END_LOCATION);
        endCountryLocation = tmp == null ? null : StringUtils.getLocationFromString(tmp);
        startCountryCode = PersistantStorage.getProperty(PREFERENCE_START_COUNTRY_CODE);
        endCountryCode = PersistantStorage.getProperty(PREFERENCE_END_COUNTRY_CODE);
        tmp = PersistantStorage.getProperty(PREFERENCE_LAST_KNOWN_LOCATION);
        lastKnownLocation = tmp != null ? StringUtils.getLocationFromString(tmp) : null;
        tmp = PersistantStorage.getProperty(IS_START_COUNTRY_MANUAL_UPDATE);
        isStartCountryManualUpdate = tmp != null && Boolean.parseBoolean(tmp);
        tmp = PersistantStorage.getProperty(IS_END_COUNTRY_MANUAL_UPDATE);
        isEndCountryManualUpdate = tmp != null && Boolean.parseBoolean(tmp);

        if (isStartCountryManualUpdate) {
            startButtonManualIndicator.setVisibility(View.VISIBLE);
        }

        if (isEndCountryManualUpdate) {
            endButtonManualIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every outcome shows the timer container by posting to the main-thread handler; a refusal or
     * an error also shows LicenseErrorDialogFragment with the reason or error code.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        @Override
        public void allow(int policyReason) {
            if (isFinishing()) {
                return;
            }
            mHandler.post(() -> linearLayoutFragments.setVisibility(View.VISIBLE));
        }

        @Override
        public void dontAllow(int policyReason) {
            if (isFinishing()) {
                return;
            }
            mHandler.post(() -> linearLayoutFragments.setVisibility(View.VISIBLE));
            showFragmentDialog(policyReason);
        }

        @Override
        public void applicationError(int errorCode) {
            if (isFinishing()) {
                return;
            }
            mHandler.post(() -> linearLayoutFragments.setVisibility(View.VISIBLE));
            showFragmentDialog(errorCode);
        }
    }

    /**
     * Back presses are ignored, so the screen cannot be left with the back button.
     */
    @Override
    public void onBackPressed() {
        //unsupported action
    }

    /**
     * A null fix only shows a toast. Each fix is stored. Once the geocoder is loaded, only a
     * non-null code that differs from the current one plays the sound, persists the code and name
     * and refreshes the UI; the same code changes nothing else.
     */
    private void onLocationChanged(Location location) {
        if (location == null) {
            Toast.makeText(this, R.string.text_country_code_check_failure, Toast.LENGTH_SHORT).show();
            return;
        }

        if (GeocodeUtils.getReverseGeoCode() != null) {
            setLastKnownLocation(location);

            String countryCode = GeocodeUtils.getCurrentPlaceCode(location);
            if (countryCode != null && !countryCode.equals(currentCountryCode)) {
                soundManager.playCountryChangeSound();
                setCurrentCountryCode(countryCode);
                setCurrentCountryName(GeocodeUtils.getCurrentPlaceName(currentCountryCode));
                updateUI();
            }
        } else {
            setLastKnownLocation(location);
        }

    }

    @Override
    public void onReceived(Intent intent) {
        // Only the location-changed action is handled; other actions are ignored.
        if (intent.getAction().equals("BROADCAST_ACTION_LOCATION_CHANGED")) {
            Location location = intent.getParcelableExtra("EXTRA_LOCATION_CHANGED");
            onLocationChanged(location);
        }
    }

    @Override
    public void onTaskFinished(Boolean result) {
        if (lastKnownLocation != null) {
            setCurrentCountryCode(GeocodeUtils.getCurrentPlaceCode(lastKnownLocation));
            setCurrentCountryName(GeocodeUtils.getCurrentPlaceName(currentCountryCode));
            updateUI();
        } else {
            Toast.makeText(this, R.string.text_country_code_check_failure, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void runToggleLayoutAnimation(boolean run) {
        if (toggleIWBLayout != null) {
            if (run) {
                this.toggleLayoutAnimation = (AnimationDrawable) toggleIWBLayout.getBackground();
                if (this.toggleLayoutAnimation != null) {
                    this.toggleLayoutAnimation.start();
                }
            } else {
                if (toggleLayoutAnimation != null) {
                    this.toggleLayoutAnimation.stop();
                }
            }
        }
    }

    @Override
    public void setIWBLayoutText(String text) {
        if (toggleIWBTextView != null) {
            toggleIWBTextView.setText(text);
        }
    }

    @Override
    public void setIWBLayoutBackground(boolean alert) {
        // Only landscape swaps the background, to the red alert animation or the blue indicator.
        if (toggleIWBLayout != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                toggleIWBLayout.setBackgroundResource(alert ? R.drawable.alert_red_animation : R.drawable.indicator_toggle_blue);
            }
        }
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the state is saved, since the
     * licence answer can arrive at any time.
     */
    private void showFragmentDialog(int reason) {
        if (!isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            LicenseErrorDialogFragment newFragment = LicenseErrorDialogFragment.newInstance(reason);
            ft.add(newFragment, "alert");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Uses ANDROID_ID as device identity for the policy's stored responses and starts the check
     * right away.
     */
    private void initLicenseCheck() {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Construct the LicenseCheckerCallback. The library calls this when done.
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();

        // Construct the LicenseChecker with a Policy.
        mChecker = new LicenseChecker(
                this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)),
                BASE64_PUBLIC_KEY);
        doCheck();
    }

    public void doCheck() {
        // Outside production no checker exists, so this returns without checking.
        if (mChecker == null) {
            return;
        }
        try {
            mChecker.checkAccess(mLicenseCheckerCallback);
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * A null looper delivers the callbacks on the calling thread's looper, here the main thread
     * through the permission dispatcher.
     */
    void enableGPSUpdates() {
        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                mLocationCallback,
                null);
    }

    /**
     * Works only when PREFERENCE_SCREENSHOT_ENABLED is "true" and both positions are known.
     * Showing coordsLayout is what triggers the screenshot listener in onCreate. The texts are set
     * after the visibility change, which is fine because the capture waits for the next layout
     * pass.
     */
    void saveImage() {
        String property = PersistantStorage.getProperty("PREFERENCE_SCREENSHOT_ENABLED");
        boolean canMakeScreenshot = property != null && Boolean.parseBoolean(property);
        if (canMakeScreenshot && startCountryLocation != null && endCountryLocation != null) {
            coordsLayout.setVisibility(View.VISIBLE);
            startCountryCoordsView.setText(String.format(getString(R.string.text_coords),
                    "" + startCountryLocation.getLatitude(), "" + startCountryLocation.getLongitude()));
            endCountryCoordsView.setText(String.format(getString(R.string.text_coords),
                    "" + endCountryLocation.getLatitude(), "" + endCountryLocation.getLongitude()));
        }
    }
}
