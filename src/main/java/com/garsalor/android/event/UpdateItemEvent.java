/*
 * Event carrying a single dao Item to its subscribers.
 */
package com.garsalor.android.event;

import dao.Item;

public class UpdateItemEvent {
    public Item item;

    public UpdateItemEvent(Item item) {
        this.item = item;
    }
}
