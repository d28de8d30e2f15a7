/*
 * Pairs a list of UserRank rows with one separate UserRank kept as user_position. Each stays null
 * until its setter runs.
 */
package com.valnovio.gsharpaudition.models;

import java.util.List;

public class LeaderboardResult{
    private UserRank userPosition;
    private List<UserRank> leaders;

    public LeaderboardResult() {
    }

    public List<UserRank> getleaders() {
        return leaders;
    }

    public void setleaders(List<UserRank> leaders) {
        this.leaders=leaders;
    }

    public UserRank getuser_position() {
        return userPosition;
    }

    public void setuser_position(UserRank user_position) {
        this.userPosition=user_position;
    }
}
