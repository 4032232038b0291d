/*
 * Event carrying a list of tag name strings to its subscribers.
 */
package com.garsalor.android.event;

import java.util.List;

public class UpdateTagsEvent {

    public List<String> tags;

    public UpdateTagsEvent(List<String> tags){
        this.tags=tags;
    }
}
