/*
 * Wraps one list of SongPack objects; getfeatured returns null until setfeatured stores one.
 */
package com.valnovio.gsharpaudition.models;

import java.util.List;

public class FeaturedList {
    private List<SongPack> featured;

    public List<SongPack> getfeatured() {
        return featured;
    }

    public void setfeatured(List<SongPack> packs) {
        this.featured=packs;
    }
}
