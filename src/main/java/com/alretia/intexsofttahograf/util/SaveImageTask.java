/*
 * Saves a bitmap as a screenshot on a background thread and plays the camera shutter sound through
 * SoundManager when the save succeeds.
 */
package com.alretia.intexsofttahograf.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;

public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Weak references let the context and the bitmap be collected while the task waits; if either
     * is gone, doInBackground returns false and nothing is saved.
     */
    private final WeakReference<Context> contextWeak;
    private final WeakReference<Bitmap> bitmapWeak;

    public SaveImageTask(Context context, Bitmap pBitmap) {
        contextWeak = new WeakReference<>(context);
        bitmapWeak = new WeakReference<>(pBitmap);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Bitmap pBitmap = bitmapWeak.get();
        if (pBitmap == null)
            return Boolean.FALSE;
        Context context = contextWeak.get();
        if (context == null)
            return Boolean.FALSE;
        File directory = ScreenshotUtils.makeDirectory();
        return ScreenshotUtils.saveScreenshot(context, directory, pBitmap);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Runs on the main thread; a false result, including a missing context or bitmap, plays no
        // sound.
        if (aBoolean) {
            SoundManager.getInstance().playCameraShutter();
        }
    }
}
