/*
 * Builds network requests that carry the saved account token: the constructor fills the builder's
 * params from buildAuthParams, which reads auth_token from the account preferences.
 */
package com.nortetia.roav.spectrum.ota;

import android.text.TextUtils;

import com.nortetia.roav.base.netnew.BaseResponse;
import com.nortetia.roav.base.netnew.Request2;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 网络请求加请求头
 */
public class AuthRequestBuilder<X extends BaseResponse> extends Request2.RequestBuilder {

    public AuthRequestBuilder() {
        setParams(buildAuthParams());
    }

    public Map<String, String> buildAuthParams() {

        Map<String, String> authParams = new HashMap<>();
        String authToken = SharedPrefs.getInstance(VivaApplication.getInstance(), "account").getString("auth_token");

        // A missing or empty token adds no entry, so the params map is empty rather than holding a
        // blank token.
        if (!TextUtils.isEmpty(authToken)) {
            authParams.put("auth_token", authToken);
            AppLogger.debug("token", "authToken present");
        }
        return authParams;
    }
}
