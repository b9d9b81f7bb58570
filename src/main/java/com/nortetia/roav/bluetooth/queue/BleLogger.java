/*
 * A static logging facade that forwards to a TaggedLogger delegate under a tag, "BTLog" by
 * default; its info goes to the delegate's verbose and its debug to the delegate's info.
 */
package com.nortetia.roav.bluetooth.queue;

import com.nortetia.roav.log.TaggedLogger;

public final class BleLogger {
    /**
     * While this is null, every call is dropped.
     */
    private static TaggedLogger delegate;

    public static void info(String msg){
        info("BTLog",msg);
    }

    public static void info(String tag,String msg){
        if (delegate!=null){
            delegate.verbose(tag,msg);
        }
    }
    public static void debug(String msg){
        debug("BTLog",msg);
    }
    public static void debug(String tag,String msg){
        if (delegate!=null){
            delegate.info(tag,msg);
        }
    }
    public static void error(String msg){
        error("BTLog",msg);
    }
    public static void error(String tag,String msg){
        if (delegate!=null){
            delegate.error(tag,msg);
        }
    }
}
