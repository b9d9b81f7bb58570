package com.nortetia.roav.log;

import com.nortetia.roav.stubs.AppServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TaggedLoggerTest {

    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    @Test
    public void passesEachLevelToTheLoggerItWraps() throws Exception {
        final List<String> lines = new ArrayList<>();
        TaggedLogger logger = new TaggedLogger(new Logger() {
            @Override public void verbose(String tag, String msg) { lines.add("V " + tag + " " + msg); }
            @Override public void debug(String tag, String msg) { lines.add("D " + tag + " " + msg); }
            @Override public void info(String tag, String msg) { lines.add("I " + tag + " " + msg); }
            @Override public void error(String tag, String msg) { lines.add("E " + tag + " " + msg); }
            @Override public void close() { lines.add("closed"); }
        });
        logger.verbose("BTLog", "scan");
        logger.debug("LogHelper", "fix");
        logger.info("Logger", "gps");
        logger.error("BTLog", "lost");
        logger.close();
        assertEquals(Arrays.asList("V BTLog scan", "D LogHelper fix", "I Logger gps", "E BTLog lost", "closed"), lines);
    }
}
