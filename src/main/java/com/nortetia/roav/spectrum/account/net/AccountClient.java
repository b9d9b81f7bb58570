/*
 * Exposes a single AccountClient built with AccountClientConfig; the holder class delays
 * construction until getInstance is first called.
 */
package com.nortetia.roav.spectrum.account.net;

import com.nortetia.roav.network.HttpCallManager;

public class AccountClient extends HttpCallManager {

    private AccountClient() {
        super(new AccountClientConfig());
    }

    public static AccountClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final AccountClient INSTANCE = new AccountClient();
    }
}
