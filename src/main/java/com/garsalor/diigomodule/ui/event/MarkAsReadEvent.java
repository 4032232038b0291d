/*
 * Wraps a single database Item as a public field, set once by the constructor.
 */
package com.garsalor.diigomodule.ui.event;

import com.garsalor.diigomodule.database.model.Item;

public class MarkAsReadEvent {
    public Item item;
    public MarkAsReadEvent(Item item){
        this.item=item;
    }
}
