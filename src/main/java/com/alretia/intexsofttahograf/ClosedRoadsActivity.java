/*
 * Shows closed-road information stored as a web archive file in a WebView, with a last-updated
 * label. onCreate registers a listener with RoadInformationState. When the listener gets true, the
 * activity loads the archive, shows the time and hides the progress bar. When it gets false, the
 * activity relaunches itself. Zoom and bottom padding scale with screen width against a 1400 px
 * reference. A pre-draw listener waits until the WebView has reported a nonzero height on more
 * than 20 passes, then fixes the height to that value plus the padding. onDestroy unregisters both
 * listeners.
 */
package com.alretia.intexsofttahograf;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.RoadInformationState;
import com.alretia.intexsofttahograf.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

public class ClosedRoadsActivity extends AppCompatActivity {
    /**
     * globalScale = widthPixels / 1400. For example, a 700 px wide screen gives a scale of 0.5.
     */
    public static final float BASIC_SCREEN_WIDTH = 1400;
    /**
     * At the 0.5 scale the initial zoom is (int)(600 * 0.5) = 300 percent.
     */
    private static final int DEFAULT_SCALE_IN_PERCENT = 600;
    private static final String FILE_PATH_PREFIX = "file:///";
    /**
     * At the 0.5 scale the added bottom padding is (int)(75 * 0.5) = 37 px.
     */
    private static final int DEFAULT_ADDITIONAL_BOTTOM_PADDING = 75;
    public static final String APPLICATION_WEB_ARCHIVE_XML_MIME_TYPE = "application/x-webarchive-xml";
    public static final String ENCODING_UTF_8 = "UTF-8";
    @BindView(R.id.closed_roads_web_view)
    WebView closedRoadsView;
    @BindView(R.id.load_data_progress)
    ProgressBar progressBar;
    @BindView(R.id.back_arrow_image_view)
    ImageView backButton;
    @BindView(R.id.last_update_text_view)
    TextView lastUpdateTextView;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private static final String EMPTY_BLANK_URL = "about:blank";
    /**
     * Counts pre-draw passes that had a nonzero height. The check runs before the increment, so
     * resizing happens on the 22nd such pass, when counter is 21.
     */
    int counter = 0;
    int additionalPadding = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed_roads);
        ButterKnife.bind(this);
        // true leads to refreshWebView, and false leads to restartActivity.
        RoadInformationState.getInstance().setLoadListener(getBaseContext(), closedRoadsLoaded -> {
            if (closedRoadsLoaded) {
                refreshWebView();
            } else {
                // The new instance is started before this one finishes, so the activity stays on
                // screen.
                restartActivity();
            }
        });
    }

    private void restartActivity() {
        startActivity(new Intent(getBaseContext(), ClosedRoadsActivity.class));
        finish();
    }

    private void refreshWebView() {
        // Builds a file URL to ClosedRoadsArchive.mht in the app's files directory. On API levels
        // below 19 the same file is read directly instead.
        String filePath = FILE_PATH_PREFIX + getBaseContext().getFilesDir() + File.separator + "ClosedRoadsArchive.mht";
        setupWebView(filePath);
        setupLastUpdateTime();
        disableProgressBar();
    }

    private void disableProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // preDrawListener is set back to null once it has fired, so only a listener that is still
        // pending is removed here.
        if (preDrawListener != null)
            closedRoadsView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        // Stops the singleton RoadInformationState from calling back into this destroyed activity.
        RoadInformationState.getInstance().removeLoadListener();
    }

    private void setupWebView(String url) {
        float globalScale = getResources().getDisplayMetrics().widthPixels / BASIC_SCREEN_WIDTH;
        // The cast truncates, so the zoom percentage is rounded down.
        closedRoadsView.setInitialScale((int) (DEFAULT_SCALE_IN_PERCENT * globalScale));
        additionalPadding = (int) (DEFAULT_ADDITIONAL_BOTTOM_PADDING * globalScale);

        // onPreDraw always returns false, which cancels each draw pass while the listener is
        // attached. The final pass is cancelled too, and the layout change then triggers a new
        // pass.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = closedRoadsView.getMeasuredHeight();
                // Passes that report zero height are not counted, because the WebView has not been
                // measured yet.
                if (height != 0) {
                    if (counter > 20) {
                        closedRoadsView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Fixes the WebView's layout height to its measured height plus the scaled
                        // padding.
                        renderWebView(height + additionalPadding);
                        preDrawListener = null;
                    }
                    counter++;
                }
                return false;
            }
        };
        closedRoadsView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        // Below API 19 the archive is read into a string and loaded with the web-archive MIME
        // type. From API 19 on, the file URL is loaded directly.
        if (Build.VERSION.SDK_INT < 19) {
            String readedString = readFromFile(getBaseContext().getFilesDir() + File.separator + "ClosedRoadsArchive.mht");
            closedRoadsView.loadDataWithBaseURL(null, readedString, APPLICATION_WEB_ARCHIVE_XML_MIME_TYPE, ENCODING_UTF_8, null);
        } else {
            closedRoadsView.loadUrl(url);
        }

        closedRoadsView.setVerticalScrollBarEnabled(true);
    }

    private void renderWebView(int height) {
        ViewGroup.LayoutParams webViewLayoutParams = closedRoadsView.getLayoutParams();
        webViewLayoutParams.height = height;
        closedRoadsView.setLayoutParams(webViewLayoutParams);

        // This is the second time setupLastUpdateTime runs, after the first call in
        // refreshWebView.
        setupLastUpdateTime();
    }

    private void setupLastUpdateTime() {
        lastUpdateTextView.setVisibility(View.VISIBLE);
        // Stored as a millisecond timestamp string. Long.parseLong throws NumberFormatException if
        // the value is not numeric.
        String lastUpdateTimeString = PersistantStorage.getProperty("lastUpdatedTime");

        if (lastUpdateTimeString != null) {
            long lastUpdateTimeMillis = Long.parseLong(lastUpdateTimeString);
            String dateAsString = StringUtils.dateToString(getBaseContext(), new Date(lastUpdateTimeMillis));
            lastUpdateTextView.setText(dateAsString);
        } else {
            // When no timestamp is stored, the label shows the no-information title and the
            // WebView is cleared to about:blank.
            lastUpdateTextView.setText(R.string.no_roads_information_title);
            closedRoadsView.loadUrl(EMPTY_BLANK_URL);
        }
    }

    private String readFromFile(String path) {
        // Reads the file in 10-character chunks. Each chunk is appended using only charRead
        // characters, so a short last chunk adds no padding. If the file is missing or a read
        // fails, the method returns whatever was read so far, which may be an empty string.
        StringBuilder sb = new StringBuilder("");
        BufferedReader inputReader = null;
        try {
            inputReader = new BufferedReader(new FileReader(path));
            int charRead;
            char[] inputBuffer = new char[10];
            while ((charRead = inputReader.read(inputBuffer)) != -1) {
                sb.append(new String(inputBuffer, 0, charRead));
                inputBuffer = new char[10];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is null if opening the file failed, so it is closed only if it was
            // actually opened.
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    @OnClick(R.id.back_arrow_image_view)
    void onBackButtonClick() {
        onBackPressed();
    }
}
