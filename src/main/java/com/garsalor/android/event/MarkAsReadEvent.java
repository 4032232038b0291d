package com.garsalor.android.event;

import dao.Item;

/**
 * usage: To mark read status of item
 */
public class MarkAsReadEvent {
    /**
     * The item reference is stored as given, so receivers see the caller's object.
     */
    public Item item;

    public MarkAsReadEvent(Item item) {
        this.item = item;
    }
}
