/*
 * Single-method listener that receives one SongList through onItem.
 */
package com.valnovio.gsharpaudition.callbacks;

import com.valnovio.gsharpaudition.utils.SongList;

public interface ItemCallback {
    void onItem(SongList songList);
}
