/*
 * An Item for an uploaded file, with its MIME type, name and the link it is attached to.
 */
package com.garsalor.rest.model;

public class FileItem extends Item{
    public String content_type;
    public String name;
    public Integer link_id_attach_to;
}
