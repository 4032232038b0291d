/*
 * Carries one boolean reporting whether an update succeeded.
 */
package com.garsalor.diigomodule.ui.event;

public class UpdateBulletEvent {
    public boolean isUpdateSuccess;

    public UpdateBulletEvent(boolean isUpdateSuccess) {
        this.isUpdateSuccess = isUpdateSuccess;
    }
}
