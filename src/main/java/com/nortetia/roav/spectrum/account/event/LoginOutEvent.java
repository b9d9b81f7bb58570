package com.nortetia.roav.spectrum.account.event;

/**
 * Posted on EventBus after the local session has been cleared (log out or account deletion).
 */
public class LoginOutEvent {
}
