/*
 * Filters for an item query, covering type, mode, read state and search words, along with limit
 * and offset for paging.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

public class ItemQuery {
    public String item_type;
    public Integer limit;
    public Integer mode;
    public Integer offset;
    public Integer readed;
    public String search_words;
}
