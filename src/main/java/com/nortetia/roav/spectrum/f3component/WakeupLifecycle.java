/*
 * Start and stop hooks that each wakeup service component implements.
 */
package com.nortetia.roav.spectrum.f3component;

public interface WakeupLifecycle {
    void start();

    void stop();
}
