package com.nortetia.roav.spectrum.account.event;

import android.support.annotation.Keep;

/**
 * The registration returns the same session fields as a login.
 */
@Keep
public class SignUpResponse extends LoginResponse {
}
