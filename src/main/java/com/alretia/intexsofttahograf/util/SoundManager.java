/*
 * Plays the app's alert, notification and voice cues, and lets the user replace the warning sound
 * with a file of their own. The constructor loads every fixed clip into one static SoundPool and
 * restores the stored user sound. Public play methods check DriverActivity.isSoundDisabled and
 * either play a clip or vibrate. The warning sound comes from the pool when frequentBeeps is
 * non-zero; otherwise it comes from the MediaPlayer in player. The Infinite variants repost
 * themselves on mHandler every SOUND_REPEAT_DELAY ms while the app is not in the foreground.
 * copyFile, changeFrequencySound and setFrequencySound together replace that warning sound.
 */
package com.alretia.intexsofttahograf.util;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.alretia.intexsofttahograf.App;
import com.alretia.intexsofttahograf.DriverActivity;
import com.alretia.intexsofttahograf.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoundManager {

    private static SoundManager soundManager;
    private Context context;
    /**
     * Used in milliseconds twice: as the repost interval of the Infinite methods, and as the
     * length below which a user sound is loaded into the pool instead of being played through
     * player.
     */
    private static final int SOUND_REPEAT_DELAY = 3000;
    private static final String USER_SOUND = "userSound";
    private static final String USER_SOUNDS_MP3 = "/sounds.mp3";

    private int beep;
    private int longBeep;
    /**
     * Pool sound ID of the warning sound; 0 means no pool sound, so selectFrequentBeep and playDB
     * use player instead.
     */
    private int frequentBeeps;
    private int countryChange;
    private int shutterSound;
    private int driveTimeSignal;
    private int pause;
    private int reset;

    private int button_d_9h;
    private int button_d_11h;
    private int button_d_start;
    private int button_d_end;

    private int button_d_30m_left;
    private int button_d_45m_left;
    private int button_d_60m_left;

    /**
     * Passed as the loop argument of SoundPool.play, which counts extra repeats: 3 gives four
     * plays, and 2 (set above KitKat) gives three.
     */
    private int loop = 3;

    private MediaPlayer player;
    private static SoundPool soundPool;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this instance, so
     * reposted plays and vibrations run on that thread.
     */
    private Handler mHandler = new Handler();

    private SoundManager(Context context) {
        this.context = context;

        // With a maximum of one stream, only one pool sound plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // Runs before the fixed clips load, so the stored user choice decides whether
        // frequentBeeps is a pool ID or stays 0.
        setFrequencySound(PersistantStorage.getProperty(USER_SOUND));

        beep = soundPool.load(context, R.raw.beep, 1);
        longBeep = soundPool.load(context, R.raw.longbeep, 1);
        countryChange = soundPool.load(context, R.raw.country_change, 1);
        shutterSound = soundPool.load(context, R.raw.camera_shutter, 1);
        driveTimeSignal = soundPool.load(context, R.raw.drive_timer_signal, 1);
        pause = soundPool.load(context, R.raw.pause, 1);
        reset = soundPool.load(context, R.raw.reset, 1);

        button_d_9h = soundPool.load(context, R.raw.button_d_9h, 1);
        button_d_11h = soundPool.load(context, R.raw.button_d_11h, 1);
        button_d_start = soundPool.load(context, R.raw.button_d_start, 1);
        button_d_end = soundPool.load(context, R.raw.button_d_end, 1);

        button_d_30m_left = soundPool.load(context, R.raw.button_d_30m_left, 1);
        button_d_45m_left = soundPool.load(context, R.raw.button_d_45m_left, 1);
        button_d_60m_left = soundPool.load(context, R.raw.button_d_60m_left, 1);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            loop = 2;
        }
    }

    /**
     * Creates the instance on first use from App.appInstance when init has not been called yet.
     */
    public static synchronized SoundManager getInstance() {
        if (soundManager == null) {
            init(App.appInstance);
        }
        return soundManager;
    }

    /**
     * Each call builds a new instance, and with it a new static soundPool that replaces the old
     * one.
     */
    public static void init(Context context) {
        soundManager = new SoundManager(context);
    }

    private void playBeep() {
        soundPool.play(beep, 1, 1, 1, 0, 1);
    }

    private void playLongBeep() {
        soundPool.play(longBeep, 1, 1, 1, 0, 1);
    }

    private void playFrequentBeeps() {
        selectFrequentBeep(0);
    }

    /**
     * The argument goes into the loop slot of play, so 0 plays once, 1 plays twice, and loop plays
     * three or four times. The player path ignores it and plays the user sound once.
     */
    private void selectFrequentBeep(int priority) {
        if (frequentBeeps == 0) {
            if (player != null) {
                player.start();
            }
        } else {
            soundPool.play(frequentBeeps, 1, 1, 1, priority, 1);
        }
    }

    private void playFrequentBeepsTriple() {
        selectFrequentBeep(loop);
    }

    public void playDriveTimeSingle() {
        if (DriverActivity.isSoundDisabled) {
            vibrateInsteadOfSound();
        } else {
            soundPool.play(driveTimeSignal, 1, 1, 1, 0, 1);
        }
    }

    public void playDriveTimeTriple() {
        if (DriverActivity.isSoundDisabled) {
            vibrateInsteadOfSound();
        } else {
            soundPool.play(driveTimeSignal, 1, 1, 1, loop, 1);
        }
    }

    public void playNotification() {
        if (!DriverActivity.isSoundDisabled) {
            playBeep();
        }
    }

    /**
     * An unmatched string plays nothing; a null string throws NullPointerException from the switch
     * while sound is enabled.
     */
    public void playStartNotification(String pScreenContext) {
        if (!DriverActivity.isSoundDisabled) {
            switch (pScreenContext) {
                case "BUTTONDB_9H_CONTEXT":
                    soundPool.play(button_d_9h, 1, 1, 1, 0, 1);
                    break;
                case "BUTTONDB_CONTEXT":
                    soundPool.play(button_d_start, 1, 1, 1, 0, 1);
                    break;
                case "BUTTONDB_11H_CONTEXT":
                    soundPool.play(button_d_11h, 1, 1, 1, 0, 1);
                    break;
            }
        }
    }

    public void playPause() {
        if (!DriverActivity.isSoundDisabled) {
            soundPool.play(pause, 1, 1, 1, 0, 1);
        }
    }

    public void playReset() {
        if (!DriverActivity.isSoundDisabled) {
            soundPool.play(reset, 1, 1, 1, 0, 1);
        }
    }

    public void playButtonClickSound() {
        if (!DriverActivity.isSoundDisabled) {
            playLongBeep();
        }
    }

    public void playWarning() {
        if (DriverActivity.isSoundDisabled) {
            vibrateInsteadOfSound();
        } else {
            playFrequentBeeps();
        }
    }

    public void playDBWarning() {
        if (DriverActivity.isSoundDisabled) {
            vibrateInsteadOfSound();
        } else {
            playDB();
        }
    }

    /**
     * This path uses no isSoundDisabled check of its own. With a user sound in player, that sound
     * plays instead of the spoken time-left clip.
     */
    public void playDB() {
        if (frequentBeeps == 0) {
            if (player != null) {
                player.start();
            }
        } else {
            soundPool.play(getDBPreset(), 1, 1, 1, 0, 1);
        }
    }

    /**
     * A missing setting or the value 1 falls back to 30. For example, "45" selects the 45-minute
     * clip, while "30" or "50" both end with the 30-minute clip. A non-numeric value makes
     * parseLong throw.
     */
    private int getDBPreset() {
        String timeSetting = PersistantStorage.getProperty("PREFERENCE_WARNING_EXPIRE_TIME");
        long expireTime;
        if (timeSetting != null && Long.parseLong(timeSetting) != 1) {
            expireTime = Long.parseLong(timeSetting);
        } else {
            expireTime = 30;
        }
        int preset = button_d_30m_left;

        if (expireTime == 45) {
            preset = button_d_45m_left;
        } else if (expireTime == 60) {
            preset = button_d_60m_left;
        }
        return preset;
    }

    /**
     * Repeats every 3000 ms until the app comes to the foreground; it then stops any playing user
     * sound and posts no further repeats.
     */
    public void playWarningInfinite() {
        if (!ProcessUtils.isAppOnForeground(context)) {
            if (DriverActivity.isSoundDisabled) {
                vibrateInsteadOfSound();
            } else {
                playFrequentBeeps();
            }
            mHandler.postDelayed(this::playWarningInfinite, SOUND_REPEAT_DELAY);
        } else {
            stopCustomUserAlarm();
        }
    }

    public void playIntermediateResult() {
        if (DriverActivity.isSoundDisabled) {
            vibrateInsteadOfSound();
        } else {
            selectFrequentBeep(1);
        }
    }

    /**
     * Stops reposting once the app is in the foreground, but unlike the warning and alert loops it
     * does not stop player.
     */
    public void playIntermediateResultInfinite() {
        if (!ProcessUtils.isAppOnForeground(context)) {
            playIntermediateResult();
            mHandler.postDelayed(this::playIntermediateResultInfinite, SOUND_REPEAT_DELAY);
        }
    }

    public void playAlert() {
        if (DriverActivity.isSoundDisabled) {
            vibrateInsteadOfSound();
        } else {
            playFrequentBeepsTriple();
        }
    }

    public void playAlertInfinite() {
        if (!ProcessUtils.isAppOnForeground(context)) {
            if (DriverActivity.isSoundDisabled) {
                vibrateInsteadOfSound();
            } else {
                playFrequentBeeps();
            }
            mHandler.postDelayed(this::playAlertInfinite, SOUND_REPEAT_DELAY);
        } else {
            stopCustomUserAlarm();
        }
    }

    public void playCountryChangeSound() {
        if (DriverActivity.isSoundDisabled) {
            vibrateInsteadOfSound();
        } else {
            soundPool.play(countryChange, 1, 1, 1, 0, 1);
        }
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    public void vibrateInsteadOfSound() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            mHandler.post(() -> {
                // Starts at once, vibrates 500 ms, pauses 500 ms, then vibrates 500 ms; -1 means
                // the pattern does not repeat.
                long[] pattern = {0, 500, 500, 500};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
                } else {
                    vibrator.vibrate(pattern, -1);
                }
            });
        }
    }

    public void playCameraShutter() {
        if (DriverActivity.isSoundDisabled) {
            vibrateInsteadOfSound();
        } else {
            soundPool.play(shutterSound, 1, 1, 1, 0, 1);
        }
    }

    /**
     * The description is saved before loading. A non-null value clears frequentBeeps so that an
     * older pool ID is not used if the new sound goes to player. A null value makes
     * setFrequencySound load the default clip.
     */
    public void changeFrequencySound(String desc) {
        PersistantStorage.addProperty(USER_SOUND, desc);
        if (desc != null) {
            frequentBeeps = 0;
        }
        setFrequencySound(desc);
    }

    /**
     * If MediaPlayer.create succeeds, frequentBeeps is left as it is and player carries the sound.
     * If create fails, a manual prepare is tried, and a sound shorter than 3000 ms is loaded into
     * the pool by file path. If that fails with IOException, the default clip is loaded. An empty
     * or null uri loads the default clip and leaves player null.
     */
    private void setFrequencySound(String uri) {
        // The player of an earlier pick is released before it is replaced.
        if (player != null) {
            player.release();
            player = null;
        }
        if (!TextUtils.isEmpty(uri)) {
            Uri path = Uri.parse(uri);
            player = MediaPlayer.create(context, path);
            if (player == null) {
                player = new MediaPlayer();
                try {
                    player.setDataSource(context, path);
                    player.prepare();
                    // A sound of 3000 ms or longer stays in the prepared player, with
                    // frequentBeeps left at 0.
                    if (player.getDuration() < SOUND_REPEAT_DELAY) {
                        this.frequentBeeps = soundPool.load(path.getPath(), 1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    this.frequentBeeps = soundPool.load(context, R.raw.frequent_beeps, 1);
                }
            }
        } else {
            frequentBeeps = soundPool.load(context, R.raw.frequent_beeps, 1);
        }
    }

    /**
     * Copies the picked content into sounds.mp3 under the app files directory in 1000-byte chunks,
     * then makes that copy the user sound. Any exception resets to the default sound. The finally
     * block closes both streams even when opening one of them failed.
     */
    public void copyFile(Uri source) {
        InputStream input = null;
        OutputStream out = null;
        try {
            ContentResolver content = context.getContentResolver();
            input = content.openInputStream(source);
            String destinationPath = context.getFilesDir().getAbsolutePath() + USER_SOUNDS_MP3;
            File dest = new File(destinationPath);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[1000];
            // A null stream from the resolver writes an empty file, and that file is still
            // selected.
            if (input != null) {
                int read;
                while ((read = input.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            changeFrequencySound(dest.getPath());
        } catch (Exception e) {
            changeFrequencySound(null);
            e.printStackTrace();
        } finally {
            closeResources(input, out);
        }
    }

    /**
     * After stop, a MediaPlayer has to be prepared again before start works, so prepare keeps
     * player ready for the next warning.
     */
    public void stopCustomUserAlarm() {
        if (player != null && player.isPlaying()) {
            player.stop();
            try {
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null entries are skipped, and a failing close does not stop the others from closing.
     */
    private void closeResources(Closeable... streams) {
        for (Closeable closeable : streams) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
