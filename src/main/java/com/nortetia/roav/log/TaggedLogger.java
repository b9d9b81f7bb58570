/*
 * Wraps another logger and forwards each call to it, but first rejects a null or empty tag with a
 * RuntimeException at every one of the four levels. close passes straight through without any
 * check, so closing this wrapper closes the wrapped logger.
 */
package com.nortetia.roav.log;

import android.text.TextUtils;

import java.io.IOException;

public final class TaggedLogger implements Logger {
    private Logger logger;

    public TaggedLogger(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void verbose(String tag, String msg) {
        if(TextUtils.isEmpty(tag)){
            throw new RuntimeException("tag must not be empty!");
        }
        logger.verbose(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        if(TextUtils.isEmpty(tag)){
            throw new RuntimeException("tag must not be empty!");
        }
        logger.debug(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        if(TextUtils.isEmpty(tag)){
            throw new RuntimeException("tag must not be empty!");
        }
        logger.info(tag, msg);
    }

    @Override
    public void close() throws IOException {
        logger.close();
    }

    @Override
    public void error(String tag, String msg) {
        if(TextUtils.isEmpty(tag)){
            throw new RuntimeException("tag must not be empty!");
        }
        logger.error(tag, msg);
    }
}
