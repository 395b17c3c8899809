package com.alretia.intexsofttahograf.managers;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.RoadInformationState;

import java.io.File;

/**
 * Once the traffic-ban page has loaded, saves it as the web archive that ClosedRoadsActivity
 * shows, stores when that was, and reports the loading complete on the main thread.
 */
public class CountryWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String path = view.getContext().getFilesDir() + File.separator + "ClosedRoadsArchive.mht";
        view.saveWebArchive(path, false, savedPath -> {
            if (savedPath != null) {
                PersistantStorage.addProperty("lastUpdatedTime", Long.toString(System.currentTimeMillis()));
                new Handler(Looper.getMainLooper()).post(() -> RoadInformationState.getInstance().loadingComplete());
            }
        });
    }
}
