/*
 * Serializable song description holding an id, title, album, video path and artist names. Two
 * helpers turn the artist array into one text string joined by " , " and back again.
 */
package com.valnovio.gsharpaudition.models;

import java.io.Serializable;

public class SongItem implements Serializable {
    private String id;
    private String videoPath;
    private String album;
    private String[] artists;
    private String title;

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String[] getArtists() {
        return artists;
    }

    public void setArtists(String[] artists) {
        this.artists = artists;
    }

     /**
      * Splits on the exact regex " , " (space, comma, space): "A , B" gives [A, B], but "A,B"
      * stays one element. A null input throws NullPointerException, and an empty string yields one
      * empty element.
      */
     public void setArtistsString(String input) {
         artists = input.split ( " , " );

    }

    /**
     * Joins the artists with " , " between entries and nothing after the last, so [A, B] gives "A
     * , B" and an empty array gives "". It throws NullPointerException if artists was never set.
     */
    public String getArtistsString() {
        String strArtists = "";

        for (int i = 0; i < artists.length; i++) {
            if (i < artists.length - 1) {
                strArtists = strArtists + artists[i] + " , ";
            } else {
                strArtists = strArtists + artists[i];
            }
        }
        return strArtists;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVideo_path() {
        return videoPath;
    }

    public void setVideo_path(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
