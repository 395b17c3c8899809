/*
 * Runs GeocodeUtils.init on the raw places resource in the background, then hands TRUE or FALSE to
 * the callback on the main thread.
 */
package com.alretia.intexsofttahograf.util.geocode;

import android.content.Context;
import android.os.AsyncTask;

import com.alretia.intexsofttahograf.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the places of the reverse geocoder off the main thread and reports on it whether they were
 * loaded.
 */
public class InitGeocodeUtilsTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final TaskFinishedCallback<Boolean> callback;

    public InitGeocodeUtilsTask(Context context, TaskFinishedCallback<Boolean> callback) {
        // Only the application context is held, so the running task keeps no activity alive.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try (InputStream places = context.getResources().openRawResource(R.raw.places)) {
            GeocodeUtils.init(places);
            return Boolean.TRUE;
        } catch (IOException e) {
            return Boolean.FALSE;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        callback.onTaskFinished(result);
    }
}
