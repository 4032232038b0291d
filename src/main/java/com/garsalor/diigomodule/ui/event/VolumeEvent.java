/*
 * Carries the scroll direction flag and a bar height in one pair of public fields.
 */
package com.garsalor.diigomodule.ui.event;

public class VolumeEvent {
    public boolean isUp;
    public int barHeight;

    public VolumeEvent(boolean isUp, int barHeight) {
        this.isUp = isUp;
        this.barHeight = barHeight;
    }
}
