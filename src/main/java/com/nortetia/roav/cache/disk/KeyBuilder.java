package com.nortetia.roav.cache.disk;

import android.text.TextUtils;

/**
 * KeyBuilder used for building keys for cached files.
 * A key is the url with a prefix derived from the cache timeout {@link KeyBuilder#prefixFor};
 * for a positive timeout the timeout itself follows the prefix.
 * This looks like this for example:
 * "lim_60000_[url]"
 */
public class KeyBuilder {

    /**
     * Get prefix based on cache timeout.
     * -2 gives "fer_", -1 gives no prefix, any other value gives "lim_".
     *
     * @param cacheTimeoutMillis value of cache timeout in millis
     * @return prefix matching cache timeout
     */
    protected String prefixFor(final long cacheTimeoutMillis) {
        String prefix;
        // Only -2 and -1 are special values. Example: 0 gives "lim_", so buildKey("u", 0) yields
        // "lim_u" with no timeout part.
        switch ((int) cacheTimeoutMillis) {
            case -2:
                prefix = "fer_";
                break;
            case -1:
                prefix = "";
                break;
            default:
                prefix = "lim_";
                break;
        }
        return prefix;
    }

    /**
     * Concatenate url with timeout and prefix to get right key
     * Example "lim_60000_[url]"
     *
     * @param url the url to be cached
     * @param cacheTimeoutMillis timeout for cache in millis.
     * @return key, or an empty string if the url is empty
     */
    public String buildKey(String url, final long cacheTimeoutMillis) {
        // An empty or null url always yields "", whatever the timeout.
        if (TextUtils.isEmpty(url)) { return ""; }

        StringBuffer keyBuf = new StringBuffer();

        //add prefix based on cache timeout value
        keyBuf.append(prefixFor(cacheTimeoutMillis));

        // Only positive timeouts are written into the key. Examples: 60000 gives "lim_60000_u", -1
        // gives "u", -2 gives "fer_u".
        if (cacheTimeoutMillis > 0) {
            keyBuf.append(cacheTimeoutMillis).append("_");
        }

        //add url
        keyBuf.append(url);

        return keyBuf.toString();
    }
}
