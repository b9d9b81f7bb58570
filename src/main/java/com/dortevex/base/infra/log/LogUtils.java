/*
 * Forwards a tag and message unchanged to Logger.debug, so every call lands in the Android debug
 * log.
 */
package com.dortevex.base.infra.log;

/**
 * Single-call logging front; messages go to Logger at debug level.
 */
public final class LogUtils {

    public static void log(String tag, String msg) {
        Logger.debug(tag, msg);
    }
}
