/*
 * Shows closed-road information stored as a web archive in the app's files directory, once
 * RoadInformationState reports that its load has finished. A successful load opens the archive in
 * the WebView, shows the last-update time and hides the progress bar. A failed load starts a fresh
 * copy of this activity and finishes the current one. While a pre-draw listener is attached it
 * cancels drawing until the WebView has a stable measured height, then fixes that height plus a
 * scaled bottom padding. onDestroy detaches that listener if it is still pending, and removes the
 * load listener.
 */
package com.alretia.tahograf;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alretia.tahograf.util.LoadWebListener;
import com.alretia.tahograf.util.PersistantStorage;
import com.alretia.tahograf.util.RoadInformationState;
import com.alretia.tahograf.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

public class ClosedRoadsActivity extends AppCompatActivity {
    private static final String EMPTY_BLANK_URL = "about:blank";
    private static final String FILE_PATH_PREFIX = "file:///";

    /**
     * Zoom and padding are tuned for a screen 1400 px wide (BASIC_SCREEN_WIDTH) and scale linearly
     * with the real width. On a 1080 px screen the factor is about 0.771, so the zoom is 462
     * percent and the padding is 57 px.
     */
    private static final int DEFAULT_SCALE_IN_PERCENT = 600;
    private static final int DEFAULT_ADDITIONAL_BOTTOM_PADDING = 75;
    public static final float BASIC_SCREEN_WIDTH = 1400;

    private WebView closedRoadsView;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public static final String APPLICATION_WEB_ARCHIVE_XML_MIME_TYPE = "application/x-webarchive-xml";
    public static final String ENCODING_UTF_8 = "UTF-8";

    /**
     * Counts pre-draw passes in which the WebView already had a nonzero measured height.
     */
    int counter = 0;


    int additionalPadding = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed_roads);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setupBackButton();

        // The callback decides what happens next: a success shows the archive, and a failure
        // recreates the activity so the load is tried again.
        RoadInformationState.getInstance().setLoadListener(getBaseContext(),new LoadWebListener() {
            @Override
            public void loaded(boolean success) {
                if (success) {
                    refreshWebView();
                }else{
                    restartActivity();
                }
            }
        });

    }

    private void restartActivity() {
        Intent intent = new Intent(getBaseContext(), ClosedRoadsActivity.class);
        startActivity(intent);
        finish();
    }

    private void refreshWebView() {
        // A file URL for the same archive that setupWebView reads directly as text on releases
        // before KitKat.
        String path = FILE_PATH_PREFIX + getBaseContext().getFilesDir() + File.separator + "ClosedRoadsArchive.mht";
        setupWebView(path);
        setupLastUpdateTime();
        disableProgressBar();
    }

    private void disableProgressBar() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.load_data_progress);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is set to null once the height has been fixed, so this only removes a
        // listener that is still waiting.
        if (preDrawListener != null) {
            closedRoadsView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        RoadInformationState.getInstance().removeLoadListener();
    }

    private void setupWebView(String url) {
        float screenScale = ((float) getResources().getDisplayMetrics().widthPixels) / BASIC_SCREEN_WIDTH;

        closedRoadsView = (WebView) findViewById(R.id.closed_roads_web_view);
        closedRoadsView.setInitialScale((int) (DEFAULT_SCALE_IN_PERCENT * screenScale));

        additionalPadding = (int) (DEFAULT_ADDITIONAL_BOTTOM_PADDING * screenScale);


        // Waits for several measured passes before fixing the web view height
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // A height of 0 means the view has not been measured yet, and such passes are not
                // counted.
                int height = closedRoadsView.getMeasuredHeight();
                if (height != 0) {

                    // The counter passes 20 after 21 counted passes, so the height is fixed on the
                    // 22nd pass with a nonzero measurement.
                    if (counter > 20) {
                        closedRoadsView.getViewTreeObserver().removeOnPreDrawListener(this);
                        renderWebView(height + additionalPadding);
                        preDrawListener = null;
                    }
                    counter++;
                }
                // Returning false cancels this drawing pass, so the page is not drawn at an
                // interim size while the listener is attached.
                return false;
            }
        };
        closedRoadsView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        // Before KitKat the archive text is handed over as data with the web-archive MIME type.
        // From KitKat on, the file URL is loaded directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            String data = readFromFile(getBaseContext().getFilesDir() + File.separator + "ClosedRoadsArchive.mht");

            closedRoadsView.loadDataWithBaseURL(null, data, APPLICATION_WEB_ARCHIVE_XML_MIME_TYPE, ENCODING_UTF_8, null);
        } else {
            closedRoadsView.loadUrl(url);
        }
        closedRoadsView.setVerticalScrollBarEnabled(true);
    }

    private void renderWebView(int trueHeight) {
        ViewGroup.LayoutParams params = closedRoadsView.getLayoutParams();
        params.height = trueHeight;
        closedRoadsView.setLayoutParams(params);
        // Runs again after the height is fixed, so a missing update time still blanks the view at
        // this point.
        setupLastUpdateTime();
    }

    private void setupBackButton() {
        ImageView backArrow = (ImageView) findViewById(R.id.back_arrow_image_view);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setupLastUpdateTime() {
        TextView lastUpdateTextView = (TextView) findViewById(R.id.last_update_text_view);
        lastUpdateTextView.setVisibility(View.VISIBLE);

        // The stored value is a millisecond timestamp in text form. Long.valueOf throws
        // NumberFormatException if the text is not numeric.
        String update = PersistantStorage.getProperty("lastUpdatedTime");
        if (update != null) {
            long timeLong = Long.valueOf(update);
            lastUpdateTextView.setText(StringUtils.dateToString(getBaseContext(), new Date(timeLong)));
        } else {
            lastUpdateTextView.setText(R.string.no_roads_information_title);
            // With no recorded update, the page just requested is replaced by a blank one.
            closedRoadsView.loadUrl(EMPTY_BLANK_URL);
        }
    }

    /**
     * Reads the whole file in chunks of 10 characters. On any IO error it prints the stack trace
     * and returns what was read so far, which is an empty string if the file is missing. The
     * reader is closed in the finally block.
     */
    private String readFromFile(String path) {
        StringBuilder ReturnString = new StringBuilder("");
        BufferedReader inputReader = null;
        try {
            inputReader = new BufferedReader(new FileReader(path));
            char[] inputBuffer = new char[10];
            int read;
            while ((read = inputReader.read(inputBuffer)) != -1) {
                ReturnString.append(inputBuffer, 0, read);
                inputBuffer = new char[10];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputReader != null) {
                    inputReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ReturnString.toString();
    }
}
