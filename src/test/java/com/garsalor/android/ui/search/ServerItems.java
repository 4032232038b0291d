package com.garsalor.android.ui.search;

import static org.junit.Assert.assertEquals;

import com.garsalor.android.Garsalor;
import com.garsalor.android.TestEnv;
import com.garsalor.rest.model.Device;
import com.garsalor.rest.model.Item;
import com.garsalor.rest.service.ItemService;

/**
 * Items a user saved from another device: on the server before this app signs in and syncs.
 */
public final class ServerItems {
    private final Device device;

    public ServerItems(String user) {
        device = TestEnv.otherClient(user);
    }

    /** Stops the JobManager (no further job starts) and gives a job still running time to end. */
    public ServerItems add(String type, String title, String tags) {
        Item item = new Item();
        item.item_type = type;
        item.title = title;
        item.url = TestEnv.server().baseUrl() + "page/" + title.replace(' ', '-');
        item.mode = 2;
        item.readed = 1;
        item.tags = tags;
        item.note_content = "text of " + title;
        String code = "note".equals(type) ? ItemService.createNote(device, item).code : ItemService.createBookmark(device, item).code;
        assertEquals("CODE_OK", code);
        return this;
    }
}
