package com.garsalor.diigomodule.diigobaseUI.glide.mode;

/**
 * An image of the library for Glide: the item's link id, and the local copy's path when one is
 * kept. GlideConfig registers ImageModelLoader for this class, so these images are fetched through
 * the module's own services.
 */
public class ImageModel {
    public String link_id;
    public String local_path;

    public ImageModel(String link_id) {
        this.link_id = link_id;
    }
}
