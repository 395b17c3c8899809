/*
 * Keeps one lazily created pair of ToneGenerators on the music stream, plus the system Vibrator.
 * One generator plays a tone that runs until it is stopped; the other plays short or long beeps,
 * each paired with a vibration of the same length.
 */
package com.alretia.tahograf.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

public class ToneUtils {
    ToneGenerator toneGen1;
    ToneGenerator toneGen2;
    Vibrator vibrator;
    Context _context;
    private static ToneUtils instance;

    public static final int TONE_1 = 1;
    public static final int TONE_2 = 0;

    /**
     * Not synchronized. The context from the first call is kept, and later ones are ignored.
     */
    public static ToneUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ToneUtils(context);
        }
        return instance;
    }

    private ToneUtils(Context context) {
        _context = context;
        // MAX_VOLUME is 100, so the two volumes are 50 and 75.
        toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME - 50);
        toneGen2 = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME - 25);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Starts a tone with no duration, which keeps sounding until stopTone1; returns whether the
     * tone started.
     */
    public boolean startTone1() {
        return toneGen1.startTone(TONE_1);
    }

    public void stopTone1() {
        toneGen1.stopTone();
    }

    public void beepShort() {
        // startTone with a duration returns at once, so the 200 ms tone and the 200 ms vibration
        // run together.
        toneGen2.startTone(TONE_2, 200);
        vibrator.vibrate(200);
    }

    public void beepLong() {
        toneGen2.startTone(TONE_2, 600);
        vibrator.vibrate(600);
    }
}
