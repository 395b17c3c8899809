/*
 * Plays the app's short signals through one shared SoundPool, and plays the user-chosen alarm
 * sound through either a MediaPlayer or the pool, depending on how that sound loads. The private
 * constructor loads the bundled clips and the stored user sound. getInstance builds the instance
 * from App.appInstance on first use unless init ran earlier. Most public play methods check
 * DriverActivity.isSoundDisabled first and vibrate instead of playing. Before starting a new pool
 * sound, they stop the previous pool stream. The Infinite methods re-post themselves on a Handler
 * every three seconds until the app is in the foreground.
 */
package com.alretia.tahograf.util;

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

import com.alretia.tahograf.App;
import com.alretia.tahograf.DriverActivity;
import com.alretia.tahograf.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SoundManager {

    /**
     * Static, but assigned by each constructor call, so a second init replaces the pool that
     * earlier calls used. It is created with a limit of one stream.
     */
    private static SoundPool soundPool;
    private static SoundManager soundManager;
    /**
     * Sound IDs returned by SoundPool.load for the bundled clips, passed back to SoundPool.play.
     */
    private int beep, longBeep, driveTimeSignal, countryChange, shutterSound;
    private MediaPlayer player;
    /**
     * ID of the last pool stream started; stopPlayCurrentSound stops it before each new sound. It
     * is 0 until something has played.
     */
    private int streamId = 0;
    /**
     * Repeat interval of the Infinite methods, in milliseconds. setFrequencySound also uses it as
     * the length limit for loading a user sound into the pool.
     */
    private static final int SOUND_REPEAT_DELAY = 3000;
    /**
     * Repeat count passed to SoundPool.play for the triple signals. The pool plays a clip loop + 1
     * times, so 2 gives three plays. The constructor sets it to 2 on API levels above KitKat.
     */
    private int loop = 3;
    private android.content.Context context;
    /**
     * PersistantStorage key holding the user sound's path or URI string.
     */
    private static final String USER_SOUND = "userSound";
    /**
     * Appended to getFilesDir() by copyFile, so every copied sound overwrites this one file.
     */
    private static final String USER_SOUNDS_MP3 = "/sounds.mp3";
    /**
     * Built with no Looper argument, so posted repeats and vibrations run on the Looper of the
     * thread that created the instance.
     */
    private Handler mHandler = new Handler();
    /**
     * Pool sound ID of the user or default frequent-beep sound. A value of 0 makes
     * selectFrequentBeep use player instead.
     */
    private int frequentBeeps;


    /**
     * soundPool must exist before setFrequencySound runs, because that method may load the user
     * sound into the pool.
     */
    private SoundManager(Context context) {
        this.context = context;
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        setFrequencySound(PersistantStorage.getProperty(USER_SOUND));
        beep = soundPool.load(context, R.raw.beep, 1);
        longBeep = soundPool.load(context, R.raw.longbeep, 1);
        countryChange = soundPool.load(context, R.raw.country_change, 1);
        shutterSound = soundPool.load(context, R.raw.camera_shutter, 1);
        driveTimeSignal = soundPool.load(context, R.raw.drive_timer_signal, 1);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            loop = 2;
        }
    }

    /**
     * synchronized guards only this lazy path. init is unsynchronized and replaces the instance
     * each time it is called.
     */
    public static synchronized SoundManager getInstance() {
        if (soundManager == null) {
            init(App.appInstance);
        }
        return soundManager;
    }

    /**
     * Each call builds a fresh SoundManager and reloads every clip and the user sound.
     */
    public static void init(Context context) {
        soundManager = new SoundManager(context);
    }

    private void playBeep() {
        stopPlayCurrentSound();
        streamId = soundPool.play(beep, 1, 1, 1, 0, 1f);
    }

    private void playLongBeep() {
        stopPlayCurrentSound();
        streamId = soundPool.play(longBeep, 1, 1, 1, 0, 1f);
    }

    private void playFrequentBeeps() {
        selectFrequentBeep(0);
    }

    /**
     * Plays the frequent-beep sound with loops extra repeats. When frequentBeeps is 0, the user
     * sound lives in player, which starts once and ignores loops. If player is null as well,
     * nothing plays.
     */
    private void selectFrequentBeep(int loops) {
        if (frequentBeeps == 0) {
            if (player != null) {
                player.start();
            }
        } else {
            stopPlayCurrentSound();
            streamId = soundPool.play(frequentBeeps, 1, 1, 1, loops, 1f);
        }
    }

    /**
     * Uses loop, so the beeps play three times on devices above KitKat and four times on KitKat
     * and older.
     */
    private void playFrequentBeepsTriple() {
        selectFrequentBeep(loop);
    }

    public void playDriveTimeSingle() {
        if (DriverActivity.isSoundDisabled) {
            vibrateInsteadOfSound();
            return;
        }
        stopPlayCurrentSound();
        streamId = soundPool.play(driveTimeSignal, 1, 1, 1, 0, 1f);
    }

    /**
     * Same clip as playDriveTimeSingle, repeated loop extra times.
     */
    public void playDriveTimeTriple() {
        if (DriverActivity.isSoundDisabled) {
            vibrateInsteadOfSound();
            return;
        }
        stopPlayCurrentSound();
        streamId = soundPool.play(driveTimeSignal, 1, 1, 1, loop, 1f);
    }

    /**
     * When sound is disabled this stays silent without vibrating, unlike the warning methods;
     * playButtonClickSound does the same.
     */
    public void playNotification() {
        if (!DriverActivity.isSoundDisabled) {
            playBeep();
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
            return;
        }
        playFrequentBeeps();
    }

    /**
     * While the app is in the background, this plays one round of beeps (or a vibration) and
     * re-posts itself after SOUND_REPEAT_DELAY. The first run that finds the app in the foreground
     * stops a playing user alarm and ends the chain. Each call starts its own chain.
     */
    public void playWarningInfinite() {
        if (!ProcessUtils.isAppOnForeground(context)) {
            if (DriverActivity.isSoundDisabled) {
                vibrateInsteadOfSound();
            } else {
                playFrequentBeeps();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playWarningInfinite();
                }
            }, SOUND_REPEAT_DELAY);
        } else {
            stopCustomUserAlarm();
        }
    }

    /**
     * selectFrequentBeep(1) plays a pool sound twice, while a player-backed user sound plays once.
     */
    public void playIntermediateResult() {
        if (DriverActivity.isSoundDisabled) {
            vibrateInsteadOfSound();
            return;
        }
        selectFrequentBeep(1);
    }

    /**
     * Same repeating chain as playWarningInfinite, with the vibrate check done inside
     * playIntermediateResult. Reaching the foreground only stops rescheduling and leaves a playing
     * user sound running.
     */
    public void playIntermediateResultInfinite() {
        if (!ProcessUtils.isAppOnForeground(context)) {
            playIntermediateResult();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playIntermediateResultInfinite();
                }
            }, SOUND_REPEAT_DELAY);
        }
    }

    /**
     * Triple variant, playing the frequent beeps with loop extra repeats.
     */
    public void playAlert() {
        if (DriverActivity.isSoundDisabled) {
            vibrateInsteadOfSound();
            return;
        }
        playFrequentBeepsTriple();
    }

    /**
     * Same chain as playWarningInfinite. Each cycle plays the beeps once rather than with loop
     * repeats.
     */
    public void playAlertInfinite() {
        if (!ProcessUtils.isAppOnForeground(context)) {
            if (DriverActivity.isSoundDisabled) {
                vibrateInsteadOfSound();
            } else {
                playFrequentBeeps();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playAlertInfinite();
                }
            }, SOUND_REPEAT_DELAY);
        } else {
            stopCustomUserAlarm();
        }
    }

    public void playCountryChangeSound() {
        if (DriverActivity.isSoundDisabled) {
            vibrateInsteadOfSound();
            return;
        }
        stopPlayCurrentSound();
        streamId = soundPool.play(countryChange, 1, 1, 1, 0, 1f);
    }

    /**
     * A single 200 ms pulse that ignores the sound setting.
     */
    public void vibrate() {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(200);
        }
    }

    /**
     * Posts the pattern to mHandler rather than vibrating directly. API 26 and later go through
     * VibrationEffect; older devices use the long[] overload.
     */
    public void vibrateInsteadOfSound() {
        final Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Two 500 ms pulses separated by a 500 ms pause, no repeat
                    long[] pattern = {0, 500, 500, 500};
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createWaveform(pattern, -1));
                    } else {
                        v.vibrate(pattern, -1);
                    }
                }
            });
    }

    public void playCameraShutter() {
        if (DriverActivity.isSoundDisabled) {
            vibrateInsteadOfSound();
            return;
        }
        stopPlayCurrentSound();
        streamId = soundPool.play(shutterSound, 1, 1, 1, 0, 1f);
    }

    /**
     * Persists the choice first, then reloads it. A non-null value resets frequentBeeps to 0, so a
     * file that loads into a MediaPlayer is played through player. A null value keeps the old ID
     * until setFrequencySound loads the bundled beeps into the pool.
     */
    public void changeFrequencySound(String frequencySound) {
        PersistantStorage.addProperty(USER_SOUND, frequencySound);
        if (frequencySound != null) {
            frequentBeeps = 0;
        }
        setFrequencySound(frequencySound);
    }

    /**
     * If MediaPlayer.create succeeds, the sound plays through player. If create returns null, the
     * file is prepared manually: a clip shorter than SOUND_REPEAT_DELAY, for example 2000 ms, is
     * also loaded into the pool, while a longer one stays only in the prepared player. If prepare
     * throws, the bundled beeps load. An empty or null value loads the bundled beeps directly.
     */
    private void setFrequencySound(String frequencySound) {
        // The player of an earlier pick is released before it is replaced.
        if (player != null) {
            player.release();
            player = null;
        }
        if (!TextUtils.isEmpty(frequencySound)) {
            Uri uri = Uri.parse(frequencySound);
            player = MediaPlayer.create(context, uri);
            if (player != null)
                return; //loaded as an audio file
            player = new MediaPlayer();
            try {
                player.setDataSource(context, uri);
                player.prepare();
                int duration = player.getDuration();
                if (duration < SOUND_REPEAT_DELAY) {
                    // SoundPool.load takes a file system path, so only the URI's path part is
                    // passed.
                    frequentBeeps = soundPool.load(uri.getPath(), 1);
                }
            } catch (IOException e) {
                e.printStackTrace();
                frequentBeeps = soundPool.load(context, R.raw.frequent_beeps, 1);
            }
        } else {
            frequentBeeps = soundPool.load(context, R.raw.frequent_beeps, 1);
        }
    }

    /**
     * Copies the picked content into the app's files directory in 1000-byte chunks, then selects
     * the copy as the user sound. Any exception falls back to changeFrequencySound(null), which
     * stores null and loads the bundled beeps. Both streams are closed in finally whichever way
     * the copy ends.
     */
    public void copyFile(Uri uri) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        ContentResolver contentResolver = context.getContentResolver();
        try {
            inputStream = contentResolver.openInputStream(uri);
            String path = context.getFilesDir().getAbsolutePath() + USER_SOUNDS_MP3;
            File file = new File(path);
            outputStream = new FileOutputStream(file);
            byte buffer[] = new byte[1000];
            int length = 1;
            if (inputStream != null) {
                // read returns -1 at end of stream. Each write uses only the length actually read,
                // so a final partial chunk adds no stale bytes.
                while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
            }
            String filePath = file.getPath();
            changeFrequencySound(filePath);
        } catch (Exception e) {
            changeFrequencySound(null);
            e.printStackTrace();
        } finally {
            closeResources(inputStream, outputStream);
        }
    }

    /**
     * After stop(), a MediaPlayer must be prepared again before start() can replay it, so this
     * keeps player usable for the next selectFrequentBeep. It does nothing when player is null or
     * not playing.
     */
    public void stopCustomUserAlarm() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                try {
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes each non-null source in its own try, so a failure on one still lets the rest close.
     */
    private void closeResources(Closeable... sources) {
        for (Closeable source : sources) {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops only the last stream started, which is the only one this class tracks.
     */
    private void stopPlayCurrentSound() {
        soundPool.stop(streamId);
    }
}
