/*
 * Shows a keep-alive guide page in a web view and turns each URL the page opens into a
 * KeepAliveManager task chosen by the URL's index query parameter. The page address is
 * AppConfig.roavCamUrl plus a fixed path plus the manager's primary task info.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.net.Uri;
import android.webkit.WebView;

import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.utils.number.NumberParser;

public class KeepAliveGuideWebActivity extends RoavVivaWebViewActivity {

    private KeepAliveManager keepAliveManager =
        KeepAliveManager.getInstance();

    @Override
    protected boolean shouldOverride(WebView view, String url) {
        AppLogger.warn("intercept url: " + url);
        Uri uri = Uri.parse(url);
        String indexStr = uri.getQueryParameter("index");
        // 0 is given as the fallback value to the parse; for example, a URL ending in ?index=2
        // runs task 2.
        int index = NumberParser.parseInt(indexStr,0);
        keepAliveManager.runTask(index);
        return true;
    }

    @Override
    protected String getUrlFromIntent() {
        // The task info string is appended directly after the path, with no separator added here.
        return AppConfig.roavCamUrl + "static/f1keepalive" + keepAliveManager.getPrimaryTaskInfo();
    }
}
