/*
 * Gson target; the field name must match the JSON key access_token.
 */
package com.nortetia.roav.spectrum.account.event;

import android.support.annotation.Keep;

/**
 * Reply of Google's OAuth token endpoint; only the access token is read.
 */
@Keep
public class GoogleAccessToken {
    public String access_token;
}
