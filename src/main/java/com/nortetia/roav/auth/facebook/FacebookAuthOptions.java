/*
 * Supplies the Facebook app id and read permissions a launcher is built with.
 */
package com.nortetia.roav.auth.facebook;

import java.util.Collection;

public interface FacebookAuthOptions {
    Collection<String> getPermissions();

    String getAppId();
}
