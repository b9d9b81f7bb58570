/*
 * LoginPresenterImpl.loginWithThirdParty builds it from a provider name and the token that
 * provider issued; the field names are the JSON keys.
 */
package com.nortetia.roav.spectrum.account.event;

import android.support.annotation.Keep;

/**
 * JSON body of a Facebook or Google login: {"provider": "facebook"|"google", "access_token": ...}.
 */
@Keep
public class ThirdLoginRequest {
    public String provider;
    public String access_token;

    public ThirdLoginRequest(String provider, String accessToken) {
        this.provider = provider;
        this.access_token = accessToken;
    }
}
