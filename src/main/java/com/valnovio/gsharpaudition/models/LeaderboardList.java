/*
 * Wraps one list of LeaderEntry rows; getleaders returns null until setleaders stores one.
 */
package com.valnovio.gsharpaudition.models;

import java.util.List;

public class LeaderboardList{
    private List<LeaderEntry> leaders;

    public LeaderboardList() {
    }

    public List<LeaderEntry> getleaders() {
        return leaders;
    }

    public void setleaders(List<LeaderEntry> leaders) {
        this.leaders=leaders;
    }


}
