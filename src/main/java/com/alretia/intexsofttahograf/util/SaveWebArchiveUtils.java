/*
 * Starts loading the road information page in a new WebView that is not attached to any layout and
 * uses a CountryWebViewClient; when offline, it reports completion to RoadInformationState at
 * once.
 */
package com.alretia.intexsofttahograf.util;

import android.content.Context;
import android.webkit.WebView;

import com.alretia.intexsofttahograf.managers.CountryWebViewClient;

public class SaveWebArchiveUtils {

    private static final String ROAD_INFORMATION_URL = "https://trafficban.etransport.pl/plugins/box.html?href=trafficban.com&language=en";

    public static void saveWebArchive(Context context) {
        if (ConnectivityUtils.isConnectedToNetwork(context)) {
            WebView webView = new WebView(context);
            webView.setWebViewClient(new CountryWebViewClient());
            webView.loadUrl(ROAD_INFORMATION_URL);
        } else {
            // Completing at once means a waiting listener does not sit until the timeout when no
            // load can start.
            RoadInformationState.getInstance().loadingComplete();
        }
    }
}
