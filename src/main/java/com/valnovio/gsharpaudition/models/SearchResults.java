/*
 * Holds SongInfo results; getResult(pos) reads one entry and throws when the list is unset or pos
 * is out of range.
 */
package com.valnovio.gsharpaudition.models;

import java.util.List;

public class SearchResults {
    private List<SongInfo> results;

    public List<SongInfo> getResults() {
        return results;
    }

    public void setResults(List<SongInfo> results) {
        this.results=results;
    }

    public SongInfo getResult(int pos){
        return results.get(pos);
    }



}
