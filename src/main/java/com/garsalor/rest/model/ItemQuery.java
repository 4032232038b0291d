/*
 * Filter and paging fields for an item search request.
 */
package com.garsalor.rest.model;

public class ItemQuery {
    public String item_type;
    public Integer mode;
    public Integer readed;
    public String search_words;
    public Integer offset;
    public Integer limit;
}
