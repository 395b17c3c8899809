/*
 * Settings screen shown as a window-sized panel: initProperties loads stored values into fields,
 * onCreate maps them onto SeekBars that act as two- or three-position switches, and each listener
 * writes changes back through setters that update the field and PersistantStorage together.
 * Releasing a bar snaps it to the nearest stop, and onProgressChanged acts only at exact stop
 * values, so storage changes only when a bar reaches a stop. Most clicks are routed through
 * onClick by view id; the chosen alarm sound comes back through onActivityResult. initProperties
 * must run before the bars are given their starting progress, because that progress comes from the
 * fields.
 */
package com.alretia.tahograf.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alretia.tahograf.DriverActivity;
import com.alretia.tahograf.R;
import com.alretia.tahograf.util.PersistantStorage;
import com.alretia.tahograf.util.ScreenshotUtils;
import com.alretia.tahograf.util.SoundManager;

/**
 * Activity SettingsActivity represents screen with settings that available on DriverActivity screen
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String PREFERENCE_INFINITE_ALARM = "PREFERENCE_INFINITE_ALARM";

    public static final String PREFERENCE_SCREENSHOT_ENABLED = "PREFERENCE_SCREENSHOT_ENABLED";

    public static final String PREFERENCE_DRIVE_TIMER_ENABLED = "PREFERENCE_DRIVE_TIMER_ENABLED";

    public static final String PREFERENCE_DRIVE_TIMER_NEED_RESET = "REFERENCE_DRIVE_TIMER_NEED_RESET";

    public static final String PREFERENCE_DRIVE_TIMER_RESET = "PREFERENCE_DRIVE_TIMER_RESET";

    /**
     * Extra set to true on the intent that brings DriverActivity forward when the exit button is
     * pressed.
     */
    public static final String EXTRA_EXIT = "EXTRA_EXIT";

    public static final String PREFERENCE_WEEKS_DRIVE_TIMER_NEED_RESET = "PREFERENCE_WEEKS_DRIVE_TIMER_NEED_RESET";

    public static final String PREFERENCE_WARNING_EXPIRE_TIME = "PREFERENCE_WARNING_EXPIRE_TIME";

    /**
     * Passed to startActivityForResult by the select-sound button and matched again in
     * onActivityResult.
     */
    public static final int SOUND_REQUEST_CODE = 1;

    /**
     * MIME type for the ACTION_GET_CONTENT picker, so it offers any audio type.
     */
    public static final String AUDIO_FORMAT = "audio/*";

    /**
     * Opened by showDeveloperPage through an app chooser when the info text is tapped.
     */
    private static final String DEVELOPER_PAGE_URL = "http://www.developer.example";
    private Handler mHandler = new Handler();

    /**
     * SeekBar which responsible for setting should to times when time runs out or not
     */
    private SeekBar infiniteAlarmSeekBar;

    /**
     * SeekBar which responsible for setting screenshot
     */
    private SeekBar enableScreenshotSeekBar;

    /**
     * SeekBar which responsible for setting timer on the Drive and Pause
     */
    private SeekBar enableDriveTimer;

    /**
     * SeekBar which responsible for setting expire warning to the Drive, Pause, WeekBreak
     */
    private SeekBar warningTimeSeekBar;

    /**
     * information by which user can communicate with developing company
     */
    private TextView infoTextView;

    /**
     * button which close activity
     */
    private ImageButton buttonExit;

    /**
     * button which open screenshot
     */
    private Button openScreenshotsButton;

    /**
     * button which reset drive timer
     */
    private Button resetDriveTimersButton;

    /**
     * value that represents user's settings if alarm should to play or not
     */
    private boolean isInfiniteAlarm;

    /**
     * value that represents user's settings if capture screenshots is enable
     */
    private boolean isScreenshotEnabled;

    /**
     * value that represents user's settings if drive timer is enabled
     */
    private boolean isDriveTimerEnabled;

    /**
     * Written only through setDriveTimeReset, which also stores it under
     * PREFERENCE_DRIVE_TIMER_RESET.
     */
    private int driveTimeReset;

    /**
     * 30, 45 or 60 when set from its seek bar, or 30 when nothing is stored; onCreate turns it
     * into seek bar progress 0, 50 or 100.
     */
    private int warningTime;

    private Button mSelectSoundButton;

    private Button mResetSoundButton;

    /**
     * Shared singleton taken in onCreate; used for click sounds, vibration, copying a picked sound
     * and the reset-sound button.
     */
    private SoundManager soundManager;

    /**
     * Each setter keeps the field and storage in step: booleans are stored as "true" or "false"
     * with Boolean.toString and read back in initProperties with Boolean.valueOf.
     */
    public void setInfiniteAlarm(boolean infiniteAlarm) {
        isInfiniteAlarm = infiniteAlarm;
        PersistantStorage.addProperty(PREFERENCE_INFINITE_ALARM, Boolean.toString(isInfiniteAlarm));
    }

    /**
     * Stored as a decimal string, which initProperties parses with Integer.valueOf.
     */
    public void setWarningTime(int warningTime) {
        this.warningTime = warningTime;
        PersistantStorage.addProperty(PREFERENCE_WARNING_EXPIRE_TIME, Integer.toString(this.warningTime));
    }

    public void setScreenshotEnabled(boolean screenshotEnabled) {
        isScreenshotEnabled = screenshotEnabled;
        PersistantStorage.addProperty(PREFERENCE_SCREENSHOT_ENABLED, Boolean.toString(isScreenshotEnabled));
    }

    public void setDriveTimerEnabled(boolean driveTimerEnabled) {
        isDriveTimerEnabled = driveTimerEnabled;
        PersistantStorage.addProperty(PREFERENCE_DRIVE_TIMER_ENABLED, Boolean.toString(isDriveTimerEnabled));
    }

    public void setDriveTimeReset(int driveTimeReset) {
        this.driveTimeReset = driveTimeReset;
        PersistantStorage.addProperty(PREFERENCE_DRIVE_TIMER_RESET, Integer.toString(this.driveTimeReset));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        changeWindowSize();
        // Runs before the bars get their progress; because it goes through the setters, it also
        // writes each value back, storing the default for any key that was missing.
        initProperties();
        // Must be set before any click listener can fire, since every click handler uses it.
        soundManager = SoundManager.getInstance();

        infoTextView = (TextView) findViewById(R.id.textview_activity_settings_info);
        // infoTextView has to be looked up first because initDevelopedByTextView sets its text and
        // click listener.
        initDevelopedByTextView();

        buttonExit = (ImageButton) findViewById(R.id.button_exit);
        infiniteAlarmSeekBar = (SeekBar) findViewById(R.id.seekbar_infinite_alarm);
        warningTimeSeekBar = (SeekBar) findViewById(R.id.seekbar_expire_warning);
        enableScreenshotSeekBar = (SeekBar) findViewById(R.id.seekbar_enable_screenshot);
        enableDriveTimer = (SeekBar) findViewById(R.id.seekbar_enable_drive_timer);
        openScreenshotsButton = (Button) findViewById(R.id.button_activity_settings_drive_screenshots);
        resetDriveTimersButton = (Button) findViewById(R.id.button_activity_settings_drive_reset);

        mSelectSoundButton = (Button) findViewById(R.id.select_sound_activity_settings_button);
        mResetSoundButton = (Button) findViewById(R.id.default_sound_activity_settings_button);

        mSelectSoundButton.setOnClickListener(this);
        mResetSoundButton.setOnClickListener(this);
        openScreenshotsButton.setOnClickListener(this);

        // The listeners are attached only further down, so these starting setProgress calls do not
        // trigger the store logic.
        infiniteAlarmSeekBar.setProgress(isInfiniteAlarm ? 100 : 0);
        // Integer division maps minutes to progress: 30 gives (2 - 2) * 50 = 0, 45 gives (3 - 2) *
        // 50 = 50, 60 gives (4 - 2) * 50 = 100.
        int progress = (warningTime / 15 - 2) * 50;
        warningTimeSeekBar.setProgress(progress);
        enableScreenshotSeekBar.setProgress(isScreenshotEnabled ? 100 : 0);
        enableDriveTimer.setProgress(isDriveTimerEnabled ? 100 : 0);

        buttonExit.setOnClickListener(this);
        infiniteAlarmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values between the ends are ignored, so dragging through the middle stores
                // nothing until the bar reaches 0 or 100 or is snapped there on release.
                if (progress == 0) {
                    setInfiniteAlarm(false);
                }
                if (progress == 100) {
                    setInfiniteAlarm(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps to the nearer end, with 50 itself going to 0 (50 becomes 0, 51 becomes
                // 100); the setProgress call fires onProgressChanged, which stores the setting.
                int progress = seekBar.getProgress();
                if (progress <= 50) {
                    seekBar.setProgress(0);
                } else {
                    seekBar.setProgress(100);
                }
            }
        });

        warningTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Three stops: 0 is 30, 50 is 45 and 100 is 60; any other value leaves the stored
                // time unchanged.
                if (progress == 0) {
                    setWarningTime(30);
                } else if (progress == 50) {
                    setWarningTime(45);
                } else if (progress == 100) {
                    setWarningTime(60);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps to the nearest stop: below 25 goes to 0, 25 to 74 goes to 50, 75 and above
                // goes to 100; for example 74 becomes 50 and 75 becomes 100.
                int progress = seekBar.getProgress();
                if (progress < 25) {
                    seekBar.setProgress(0);
                } else if (progress >= 25 && progress <= 50) {
                    seekBar.setProgress(50);
                } else if (progress > 50 && progress < 75) {
                    seekBar.setProgress(50);
                } else if (progress >= 75 && progress <= 100) {
                    seekBar.setProgress(100);
                }
            }
        });


        enableScreenshotSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same two-stop rule as the infinite-alarm bar: only exact 0 or 100 stores a
                // value.
                if (progress == 0) {
                    setScreenshotEnabled(false);
                }
                if (progress == 100) {
                    setScreenshotEnabled(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (progress <= 50) {
                    seekBar.setProgress(0);
                } else {
                    seekBar.setProgress(100);
                }
            }
        });

        enableDriveTimer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Switching off also stores "true" under both need-reset keys, while switching on
                // sets no reset flag.
                if (progress == 0) {
                    setDriveTimerEnabled(false);
                    PersistantStorage.addProperty(PREFERENCE_DRIVE_TIMER_NEED_RESET, Boolean.toString(true));
                    PersistantStorage.addProperty(PREFERENCE_WEEKS_DRIVE_TIMER_NEED_RESET, Boolean.toString(true));
                }
                if (progress == 100) {
                    setDriveTimerEnabled(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (progress <= 50) {
                    seekBar.setProgress(0);
                } else {
                    seekBar.setProgress(100);
                }
            }
        });

        // This button has its own listener, so onClick never sees its id.
        resetDriveTimersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playButtonClickSound();
                soundManager.vibrate();
                // Feedback always plays, but the reset flags are stored only while the drive timer
                // is on; the field is kept current by the drive-timer bar listener.
                if (isDriveTimerEnabled) {
                    PersistantStorage.addProperty(PREFERENCE_DRIVE_TIMER_NEED_RESET, Boolean.toString(true));
                    PersistantStorage.addProperty(PREFERENCE_WEEKS_DRIVE_TIMER_NEED_RESET, Boolean.toString(true));
                }
            }
        });

        Runnable startResetDriveTimer = new Runnable() {
            @Override
            public void run() {
                soundManager.playButtonClickSound();
                soundManager.vibrate();
                if (isDriveTimerEnabled) {
                    setDriveTimeReset(2);
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked audio is copied only when the picker returns RESULT_OK; a cancelled pick
        // leaves the current sound unchanged.
        if (requestCode == SOUND_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                SoundManager.getInstance().copyFile(uri);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * changes size of the window if orientation is different and in order to user can see everything.
     */
    private void changeWindowSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Width in dp is widthPixels / density; at 600 dp or more the window takes 65% of the
        // width, otherwise 90%. For example, 1080 px at density 3 is 360 dp, giving 0.9 * 1080 =
        // 972 px.
        double scale = width / metrics.density >= 600 ? 0.65 : 0.9;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setLayout((int) (width * scale), ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.CENTER_VERTICAL);
        } else {
            // Landscape ignores the scale, uses half the screen width and places the window at the
            // end edge.
            getWindow().setLayout((int) (width * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
    }


    /**
     * initialize TextView with info about this application, its underline and change color
     */
    private void initDevelopedByTextView() {
        String companyName = getString(R.string.text_settings_activity_company_name);
        // Fills the info string with the version text and the company name; the string must
        // contain the name so indexOf below can find it.
        String devInfo = String.format(getString(R.string.text_settings_activity_info),
                "2.0.42", companyName);

        // The span covers just the company name: it starts at its first position in the text and
        // ends after its length.
        int startIndex = devInfo.indexOf(companyName);
        int endIndex = startIndex + companyName.length();
        int color = ContextCompat.getColor(this, R.color.blue_text);

        SpannableStringBuilder builder = getHighlightedText(devInfo, color, startIndex, endIndex);
        infoTextView.setText(builder, TextView.BufferType.SPANNABLE);
        infoTextView.setOnClickListener(this);
    }


    private SpannableStringBuilder getHighlightedText(@NonNull String sourceText, int color, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(sourceText);
        ForegroundColorSpan highlightedSpan = new ForegroundColorSpan(color);
        // Flags 0 make the colour span and the underline span cover the same range [start, end) of
        // the text.
        builder.setSpan(highlightedSpan, start, end, 0);
        builder.setSpan(new UnderlineSpan(), start, end, 0);
        return builder;
    }

    /**
     * Initiates processing of the opening web page with information about company
     */
    private void showDeveloperPage() {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(DEVELOPER_PAGE_URL));
        try {
            // The chooser lets the user pick a viewer; if no activity can handle it, the exception
            // is swallowed and the tap does nothing.
            startActivity(Intent.createChooser(viewIntent, getString(R.string.text_open_with)));
        } catch (ActivityNotFoundException ignore) {
            // there are no suitable activities
        }
    }

    /**
     * Initiates start values for registered variables
     */
    public void initProperties() {
        // One local string is reused for each boolean key; a missing key (null) means false.
        String isTimerEnabled = PersistantStorage.getProperty(PREFERENCE_INFINITE_ALARM);
        setInfiniteAlarm(isTimerEnabled == null ? false : Boolean.valueOf(isTimerEnabled));

        String warningTime = PersistantStorage.getProperty(PREFERENCE_WARNING_EXPIRE_TIME);
        // A missing warning time falls back to 30, the value of the seek bar's first stop.
        setWarningTime(warningTime == null ? 30 : Integer.valueOf(warningTime));

        isTimerEnabled = PersistantStorage.getProperty(PREFERENCE_SCREENSHOT_ENABLED);
        setScreenshotEnabled(isTimerEnabled == null ? false : Boolean.valueOf(isTimerEnabled));

        isTimerEnabled = PersistantStorage.getProperty(PREFERENCE_DRIVE_TIMER_ENABLED);
        setDriveTimerEnabled(isTimerEnabled == null ? false : Boolean.valueOf(isTimerEnabled));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on the clicked view's id; ids not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.button_exit:
                soundManager.playButtonClickSound();
                intent = new Intent(getApplicationContext(), DriverActivity.class);
                // REORDER_TO_FRONT brings an already running DriverActivity to the front instead
                // of stacking a new one; this screen then closes with finish.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(EXTRA_EXIT, true);
                startActivity(intent);
                finish();
                break;
            case R.id.textview_activity_settings_info:
                showDeveloperPage();
                break;
            case R.id.button_activity_settings_drive_screenshots:
                // A null intent means there is nothing to open; a SecurityException from starting
                // the chooser is logged, tagged with the exception's class name.
                Intent screenShotIntent = ScreenshotUtils.getIntentForDirectory();
                if (screenShotIntent != null) {
                    try {
                        startActivity(Intent.createChooser(screenShotIntent, getString(R.string.text_open_with)));
                    } catch (SecurityException exc) {
                        Log.e(exc.getClass().getSimpleName(), exc.getMessage());
                    }
                }
                break;
            case R.id.select_sound_activity_settings_button:
                // The picked audio comes back in onActivityResult under SOUND_REQUEST_CODE.
                intent = new Intent();
                intent.setType(AUDIO_FORMAT);
                intent.setAction(intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, SOUND_REQUEST_CODE);
                break;
            case R.id.default_sound_activity_settings_button:
                // Passes null instead of a picked uri, because no file is chosen for this button.
                soundManager.changeFrequencySound(null);
                break;
            default:
                break;
        }
    }
}
