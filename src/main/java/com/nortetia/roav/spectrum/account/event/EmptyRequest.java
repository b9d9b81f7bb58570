package com.nortetia.roav.spectrum.account.event;

import android.support.annotation.Keep;

/**
 * JSON body with no members, sent as "{}".
 */
@Keep
public class EmptyRequest {
}
