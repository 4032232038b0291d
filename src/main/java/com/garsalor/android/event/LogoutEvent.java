/*
 * Empty event; subscribers act on receiving an instance.
 */
package com.garsalor.android.event;

public class LogoutEvent {
}
