/*
 * Produces short generated tones with matching vibration through a lazily created singleton. Tone
 * 1 keeps sounding from startTone1 until stopTone1 releases it. beepShort and beepLong start tone
 * 2 and post its release on the main looper after 200 or 600 ms. Each generator is created on
 * demand and set to null on release, so the next call builds a new one.
 */
package com.alretia.intexsofttahograf.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.alretia.intexsofttahograf.App;

public class ToneUtils {

    /**
     * These values are passed as the tone type to ToneGenerator.startTone.
     */
    public static final int TONE_2 = 0;
    public static final int TONE_1 = 1;

    ToneGenerator toneGen1;
    ToneGenerator toneGen2;

    Vibrator vibrator = (Vibrator) App.getInstance().getSystemService(Context.VIBRATOR_SERVICE);

    private final Handler releaseToneHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile, together with the second null check under the class lock, ensures that concurrent
     * first calls create only one instance and that every thread sees it fully built.
     */
    private volatile static ToneUtils instance;

    public static ToneUtils getInstance() {
        ToneUtils localInstance = instance;
        if (localInstance == null) {
            synchronized (ToneUtils.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ToneUtils();
                }
            }
        }
        return localInstance;
    }
    private ToneUtils() {
    }

    public void startTone1() {
        try {
            if (toneGen1 == null) {
                // Volume 50 on ToneGenerator's 0 to 100 scale; beepShort and beepLong use 75.
                toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 50);
            }
            toneGen1.startTone(TONE_1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopTone1() {
        releaseTone1();
    }

    public void beepShort() {
        try {
            if (toneGen2 == null) {
                toneGen2 = new ToneGenerator(AudioManager.STREAM_MUSIC, 75);
            }
            toneGen2.startTone(TONE_2);
            vibrator.vibrate(200);

            // The tone has no duration of its own, so this delayed release ends it together with
            // the 200 ms vibration. A second call within that window reuses the same generator,
            // and the first call's release still fires on its own schedule.
            releaseToneHandler.postDelayed(() -> releaseTone2(), 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void beepLong() {
        try {
            if (toneGen2 == null) {
                toneGen2 = new ToneGenerator(AudioManager.STREAM_MUSIC, 75);
            }
            toneGen2.startTone(TONE_2);
            vibrator.vibrate(600);

            releaseToneHandler.postDelayed(() -> releaseTone2(), 600);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseTone1() {
        if (toneGen1 != null) {
            toneGen1.stopTone();
            toneGen1.release();
            toneGen1 = null;
        }
    }
    private void releaseTone2() {
        if (toneGen2 != null) {
            toneGen2.stopTone();
            toneGen2.release();
            toneGen2 = null;
        }
    }
}
