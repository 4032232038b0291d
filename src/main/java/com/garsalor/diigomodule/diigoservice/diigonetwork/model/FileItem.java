/*
 * Item subtype for an uploaded file, adding its content type, its name and the link it is attached
 * to.
 */
package com.garsalor.diigomodule.diigoservice.diigonetwork.model;

public class FileItem extends Item {
    public String content_type; // 上传文件的Type
    public String name; // 上传文件名
    public Integer link_id_attach_to; // 该文件所归属的主link_id
}
