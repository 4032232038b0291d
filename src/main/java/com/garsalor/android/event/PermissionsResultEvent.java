package com.garsalor.android.event;

/**
 * Carries a runtime permission result from the activity to its fragments over the event bus.
 */
public class PermissionsResultEvent {
    public int requestCode;
    public String[] permissions;
    public int[] grantResults;

    public PermissionsResultEvent(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }
}
