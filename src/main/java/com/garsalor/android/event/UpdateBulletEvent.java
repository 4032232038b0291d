/*
 * Event carrying one boolean that reports whether an update succeeded.
 */
package com.garsalor.android.event;

public class UpdateBulletEvent {
    public boolean isUpdateSuccess;

    public UpdateBulletEvent(boolean isUpdateSuccess){
        this.isUpdateSuccess=isUpdateSuccess;
    }
}
