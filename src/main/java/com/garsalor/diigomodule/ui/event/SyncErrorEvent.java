/*
 * Empty marker type with no fields, so its class alone identifies the signal.
 */
package com.garsalor.diigomodule.ui.event;

public class SyncErrorEvent {
}
