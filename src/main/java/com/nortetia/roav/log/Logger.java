/*
 * Closable logging contract with four levels, each taking a tag and a message.
 */
package com.nortetia.roav.log;

import java.io.Closeable;

interface Logger  extends Closeable {
    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void info(String tag, String msg);

    void error(String tag, String msg);
}
