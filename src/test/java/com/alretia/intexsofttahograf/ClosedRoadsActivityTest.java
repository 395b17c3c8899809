/*
 * Robolectric tests of ClosedRoadsActivity's three paths. With no network it loads the saved
 * archive and shows the stored update time. Online it shows a progress view until
 * CountryWebViewClient saves the page, then shows the new time. With no answer in 7 seconds it
 * starts itself again. SavingWebView's saveWebArchive writes a short MHTML header to the given
 * path and reports that path, or null if writing fails, so the client's callback runs.
 */
package com.alretia.intexsofttahograf;

import static com.alretia.intexsofttahograf.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.alretia.intexsofttahograf.managers.CountryWebViewClient;
import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ClosedRoadsActivityTest {

    @Test
    public void offlineTheSavedPageShowsWithItsUpdateTime() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network sends the activity down the offline path.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PersistantStorage.addProperty("lastUpdatedTime", "1700000000000");
        ClosedRoadsActivity activity = Robolectric.buildActivity(ClosedRoadsActivity.class).setup().get();

        WebView page = activity.findViewById(R.id.closed_roads_web_view);
        // Offline, the web view loads the archive's file path.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith(File.separator + "ClosedRoadsArchive.mht"));
        // The expected label is made with the same dateToString, so the check holds in any time
        // zone and with either clock setting.
        assertEquals(StringUtils.dateToString(activity, new Date(1700000000000L)),
                ((TextView) activity.findViewById(R.id.last_update_text_view)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.load_data_progress).getVisibility());
    }

    @Test
    public void onlineTheLoadedPageIsSavedThenShownWithItsUpdateTime() {
        ClosedRoadsActivity activity = Robolectric.buildActivity(ClosedRoadsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.load_data_progress).getVisibility());

        // onPageFinished is called by hand with a fresh SavingWebView. The save writes the
        // archive, and its callback stores lastUpdatedTime and posts loadingComplete to the main
        // looper, which idle() then runs.
        new CountryWebViewClient().onPageFinished(new SavingWebView(), "https://example.org");
        idle();
        File archive = new File(activity.getFilesDir(), "ClosedRoadsArchive.mht");
        assertTrue(archive.exists());
        // The time is read back from storage because it comes from System.currentTimeMillis during
        // the save.
        String updated = PersistantStorage.getProperty("lastUpdatedTime");
        assertEquals(StringUtils.dateToString(activity, new Date(Long.parseLong(updated))),
                ((TextView) activity.findViewById(R.id.last_update_text_view)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.load_data_progress).getVisibility());
    }

    @Test
    public void noAnswerIn7SecondsRestartsTheScreen() throws InterruptedException {
        ClosedRoadsActivity activity = Robolectric.buildActivity(ClosedRoadsActivity.class).setup().get();
        // The test sleeps 7.5 s of real time, beyond the 7 seconds in its name, then runs pending
        // work. A new ClosedRoadsActivity must then be started and this one finishing.
        Thread.sleep(7500);
        idle();

        assertEquals(ClosedRoadsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The page renderer's part: saving writes the archive file and reports its path. */
    private static final class SavingWebView extends WebView {
        SavingWebView() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void saveWebArchive(String path, boolean autoname, ValueCallback<String> callback) {
            try {
                Files.write(Paths.get(path), "MIME-Version: 1.0".getBytes());
                callback.onReceiveValue(path);
            } catch (IOException e) {
                // On a null path, CountryWebViewClient stores no time and reports no completion.
                callback.onReceiveValue(null);
            }
        }
    }
}
