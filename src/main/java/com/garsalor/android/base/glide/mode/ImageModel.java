/*
 * Glide model that names an image by link_id, with an optional local file path; equals and
 * hashCode drive the ModelCache lookups in ImageModelLoader.
 */
package com.garsalor.android.base.glide.mode;

import android.text.TextUtils;

public class ImageModel {
    public String link_id;
    public String local_path;


    public ImageModel(String mUrl) {
        this.link_id = mUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageModel that = (ImageModel) o;

        // link_id must be non-null here; local_path is compared only when this model has one.
        if (!link_id.equals(that.link_id)) return false;
        return !(!TextUtils.isEmpty(local_path) && !local_path.equals(((ImageModel) o).local_path));
    }

    @Override
    public int hashCode() {
        // Hash by link_id, which every pair of equal models shares.
        return link_id.hashCode();
    }
}
