/*
 * Shows a settings window and stores each choice in PersistantStorage as a string. onCreate sizes
 * the window, loads saved values through initProperties, and then sets each SeekBar's position
 * from them before attaching listeners. Three SeekBars act as on/off switches and one picks among
 * three warning times. When a bar is released its listener snaps it to a stop, and only a stop
 * reaching onProgressChanged calls a setter, which updates the field and writes storage together.
 * Buttons open the screenshot folder, pick or reset a notification sound through SoundManager,
 * flag the drive timers for reset, and return to DriverActivity.
 */
package com.alretia.intexsofttahograf.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretia.intexsofttahograf.DriverActivity;
import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.ScreenshotUtils;
import com.alretia.intexsofttahograf.util.SoundManager;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Opened in an app chooser by showDeveloperPage when the info text is tapped.
     */
    private static final String DEVELOPER_PAGE_URL = "https://www.developer.example";

    @BindView(R.id.textview_activity_settings_info)
    TextView infoTextView;
    @BindView(R.id.button_exit)
    ImageButton buttonExit;
    @BindView(R.id.seekbar_infinite_alarm)
    SeekBar infiniteAlarmSeekBar;
    @BindView(R.id.seekbar_expire_warning)
    SeekBar warningTimeSeekBar;
    @BindView(R.id.seekbar_enable_screenshot)
    SeekBar enableScreenshotSeekBar;
    @BindView(R.id.seekbar_enable_drive_timer)
    SeekBar enableDriveTimer;
    @BindView(R.id.button_activity_settings_drive_screenshots)
    Button openScreenshotsButton;
    @BindView(R.id.button_activity_settings_drive_reset)
    Button resetDriveTimersButton;
    @BindView(R.id.select_sound_activity_settings_button)
    Button mSelectSoundButton;
    @BindView(R.id.default_sound_activity_settings_button)
    Button mResetSoundButton;


    private Handler mHandler = new Handler();

    /**
     * Mirrors of stored values, kept in step by the setters below; isDriveTimerEnabled also
     * decides whether the reset button writes its flags.
     */
    private boolean isInfiniteAlarm;
    private int warningTime;
    private int driveTimeReset;
    private boolean isScreenshotEnabled;
    private boolean isDriveTimerEnabled;

    /**
     * Keys under which the setters and click handlers write to PersistantStorage, with values
     * produced by Boolean.toString or Integer.toString.
     */
    public static final String PREFERENCE_INFINITE_ALARM = "PREFERENCE_INFINITE_ALARM";
    public static final String PREFERENCE_WARNING_EXPIRE_TIME = "PREFERENCE_WARNING_EXPIRE_TIME";
    public static final String PREFERENCE_SCREENSHOT_ENABLED = "PREFERENCE_SCREENSHOT_ENABLED";
    public static final String PREFERENCE_DRIVE_TIMER_RESET = "PREFERENCE_DRIVE_TIMER_RESET";
    public static final String PREFERENCE_DRIVE_TIMER_ENABLED = "PREFERENCE_DRIVE_TIMER_ENABLED";
    public static final String PREFERENCE_DRIVE_TIMER_NEED_RESET = "REFERENCE_DRIVE_TIMER_NEED_RESET";
    /**
     * Put as true into the intent that returns to DriverActivity in onButtonExitClick.
     */
    public static final String EXTRA_EXIT = "EXTRA_EXIT";
    public static final String PREFERENCE_WEEKS_DRIVE_TIMER_NEED_RESET = "PREFERENCE_WEEKS_DRIVE_TIMER_NEED_RESET";

    private SoundManager soundManager;

    /**
     * Matched in onActivityResult so that only the sound picker's result is handled there.
     */
    public static final int SOUND_REQUEST_CODE = 1;
    public static final String AUDIO_FORMAT = "audio/*";

    /**
     * Each setter updates its field and writes storage at once, so the calls made while loading in
     * initProperties also write the loaded or default value back.
     */
    public void setInfiniteAlarm(boolean infiniteAlarm) {
        isInfiniteAlarm = infiniteAlarm;
        PersistantStorage.addProperty(PREFERENCE_INFINITE_ALARM, Boolean.toString(infiniteAlarm));
    }

    public void setWarningTime(int warningTime) {
        this.warningTime = warningTime;
        PersistantStorage.addProperty(PREFERENCE_WARNING_EXPIRE_TIME, Integer.toString(warningTime));
    }

    public void setScreenshotEnabled(boolean screenshotEnabled) {
        isScreenshotEnabled = screenshotEnabled;
        PersistantStorage.addProperty(PREFERENCE_SCREENSHOT_ENABLED, Boolean.toString(screenshotEnabled));
    }

    public void setDriveTimerEnabled(boolean driveTimerEnabled) {
        isDriveTimerEnabled = driveTimerEnabled;
        PersistantStorage.addProperty(PREFERENCE_DRIVE_TIMER_ENABLED, Boolean.toString(driveTimerEnabled));
    }

    public void setDriveTimeReset(int driveTimeReset) {
        this.driveTimeReset = driveTimeReset;
        PersistantStorage.addProperty(PREFERENCE_DRIVE_TIMER_RESET, Integer.toString(driveTimeReset));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        // Runs after setContentView so the window is resized only once the layout is in place.
        changeWindowSize();
        // Must run before the setProgress calls below, which read the fields it fills.
        initProperties();
        soundManager = SoundManager.getInstance();
        initDevelopedByTextView();
        // Listeners are attached only after these calls, so restoring positions here fires no
        // setter.
        infiniteAlarmSeekBar.setProgress(isInfiniteAlarm ? 100 : 0);
        // Maps a stored time to a warning bar stop: 30 gives (2-2)*50 = 0, 45 gives (3-2)*50 = 50,
        // and 60 gives (4-2)*50 = 100.
        int seekProgress = (warningTime / 15 - 2) * 50;
        warningTimeSeekBar.setProgress(seekProgress);
        enableScreenshotSeekBar.setProgress(isScreenshotEnabled ? 100 : 0);
        enableDriveTimer.setProgress(isDriveTimerEnabled ? 100 : 0);

        // Progress 0 means off and 100 means on; intermediate positions while dragging change
        // nothing until the bar is snapped.
        infiniteAlarmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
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
                // Snaps to the nearer end, with 50 going to off; the resulting setProgress
                // triggers onProgressChanged, which persists the choice.
                if (seekBar.getProgress() <= 50) {
                    seekBar.setProgress(0);
                } else {
                    seekBar.setProgress(100);
                }
            }
        });

        warningTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Each of the three stops maps to a warning time of 30, 45 or 60; other positions
                // are ignored.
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
                int progress = seekBar.getProgress();
                // Values 0 to 24 snap to 0, 25 to 74 snap to 50, and 75 to 100 snap to 100; for
                // example, releasing at 60 gives 50 and saves 45.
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
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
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
                if (seekBar.getProgress() <= 50) {
                    seekBar.setProgress(0);
                } else {
                    seekBar.setProgress(100);
                }
            }
        });

        enableDriveTimer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Switching the timer off also sets both need-reset flags, just as the reset
                // button does.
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
                if (seekBar.getProgress() <= 50) {
                    seekBar.setProgress(0);
                } else {
                    seekBar.setProgress(100);
                }
            }
        });

        Runnable rippleRunnable = () ->{
            soundManager.playButtonClickSound();
            soundManager.vibrate();
            if (isDriveTimerEnabled){
                setDriveTimeReset(2);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick from the sound chooser is handled; the chosen content URI is
        // passed to SoundManager.copyFile.
        if (requestCode == SOUND_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            SoundManager.getInstance().copyFile(uri);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Example: a 1080 px wide screen at density 3 is 360 dp, under 600, so portrait uses 0.9 for
     * 972 px; a 1600 px screen at density 2 is 800 dp, giving 0.65 for 1040 px.
     */
    private void changeWindowSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int windowWidth = metrics.widthPixels;

        // Screens at least 600dp wide use a narrower window in portrait
        double roundingCoef = 0.9;
        if (windowWidth / metrics.density >= 600.0F) {
            roundingCoef = 0.65;
        }
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setLayout((int) (windowWidth * roundingCoef), RelativeLayout.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.CENTER_VERTICAL);
        } else {
            // Landscape always uses half the screen width, docked to the end edge.
            getWindow().setLayout((int) (windowWidth * 0.5), RelativeLayout.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Fills the info text from a format string and highlights the company name inside it; the
     * formatted text must contain that name, since indexOf would otherwise give -1 as the span
     * start.
     */
    private void initDevelopedByTextView() {
        String companyName = getString(R.string.text_settings_activity_company_name);
        String text = String.format(getString(R.string.text_settings_activity_info), "2.0.69", companyName);
        int startIndex = text.indexOf(companyName);
        int endIndex = startIndex + companyName.length();
        SpannableStringBuilder linkHighlightedText = getHighlightedText(text, ContextCompat.getColor(this, R.color.blue_text), startIndex, endIndex);
        infoTextView.setText(linkHighlightedText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Applies a colour and an underline to the range from startIndex up to but not including
     * endIndex.
     */
    private SpannableStringBuilder getHighlightedText(String text, int color, int startIndex, int endIndex) {
        SpannableStringBuilder str = new SpannableStringBuilder(text);
        str.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, 0);
        str.setSpan(new UnderlineSpan(), startIndex, endIndex, 0);
        return str;
    }

    /**
     * If no app can show the page, ActivityNotFoundException is swallowed and the tap does
     * nothing.
     */
    private void showDeveloperPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(DEVELOPER_PAGE_URL));
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.text_open_with)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Missing boolean entries load as false and a missing warning time loads as 1; each value goes
     * through its setter, so it is stored again.
     */
    public void initProperties() {
        String infAlarm = PersistantStorage.getProperty(PREFERENCE_INFINITE_ALARM);
        setInfiniteAlarm(infAlarm != null && Boolean.parseBoolean(infAlarm));

        String warningTime = PersistantStorage.getProperty(PREFERENCE_WARNING_EXPIRE_TIME);
        // A stored value that is not an integer makes Integer.parseInt throw
        // NumberFormatException.
        setWarningTime(warningTime == null ? 1 : Integer.parseInt(warningTime));

        String screenshotEnabled = PersistantStorage.getProperty(PREFERENCE_SCREENSHOT_ENABLED);
        setScreenshotEnabled(screenshotEnabled != null && Boolean.parseBoolean(screenshotEnabled));

        String driveTimerEnabled = PersistantStorage.getProperty(PREFERENCE_DRIVE_TIMER_ENABLED);
        setDriveTimerEnabled(driveTimerEnabled != null && Boolean.parseBoolean(driveTimerEnabled));

    }

    @OnClick(R.id.textview_activity_settings_info)
    void onInfoTextViewClick() {
        showDeveloperPage();
    }

    /**
     * Asks for any audio content; the chosen item comes back through onActivityResult with
     * SOUND_REQUEST_CODE.
     */
    @OnClick(R.id.select_sound_activity_settings_button)
    void onSelectSoundButtonClick() {
        Intent intent = new Intent();
        intent.setType(AUDIO_FORMAT);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, SOUND_REQUEST_CODE);
    }

    @OnClick(R.id.default_sound_activity_settings_button)
    void onResetSoundButtonClick() {
        soundManager.changeFrequencySound(null);
    }

    /**
     * REORDER_TO_FRONT brings an existing DriverActivity forward instead of stacking a new one,
     * and this window then finishes.
     */
    @OnClick(R.id.button_exit)
    void onButtonExitClick() {
        soundManager.playButtonClickSound();
        Intent intent = new Intent(getApplicationContext(), DriverActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(EXTRA_EXIT, true);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.button_activity_settings_drive_screenshots)
    void onOpenScreenshotsButtonClick() {
        // When ScreenshotUtils gives no intent nothing opens; a SecurityException from starting
        // the chooser is logged under its class name.
        Intent intent = ScreenshotUtils.getIntentForDirectory();
        if (intent != null) {
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.text_open_with)));
            } catch (SecurityException e) {
                Log.e(e.getClass().getSimpleName(), e.getMessage());
            }
        }
    }

    /**
     * Click sound and vibration always play, but the two need-reset flags are written only while
     * the drive timer is enabled.
     */
    @OnClick(R.id.button_activity_settings_drive_reset)
    void onResetDriveTimersButtonClick() {
        soundManager.playButtonClickSound();
        soundManager.vibrate();
        if (isDriveTimerEnabled) {
            PersistantStorage.addProperty(PREFERENCE_DRIVE_TIMER_NEED_RESET, Boolean.toString(true));
            PersistantStorage.addProperty(PREFERENCE_WEEKS_DRIVE_TIMER_NEED_RESET, Boolean.toString(true));
        }
    }
}
