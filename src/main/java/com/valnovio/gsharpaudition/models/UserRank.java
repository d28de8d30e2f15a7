/*
 * Carries one ranking row as strings: singer registration id, singer name, max score and rank.
 * Each is a public field that can also be reached through snake_case accessors.
 */
package com.valnovio.gsharpaudition.models;

public class UserRank {
    public String singerRegId;
    public String singerName;
    /**
     * Max score and rank are Strings, so text comparison puts "10" before "9"; order them
     * numerically only after parsing.
     */
    public String maxScore;
    public String rank;

    public UserRank() {
    }

    public String getsinger_name() {
        return singerName;
    }

    public String getsinger_reg_id() {
        return singerRegId;
    }

    public String getrank() {
        return rank;
    }

    public void setrank(String rank) {
        this.rank = rank;
    }

    public String getmax_score() {
        return maxScore;
    }

    public void setmax_score(String max_score) {
        this.maxScore = max_score;
    }

    public void setsinger_name(String singer_name) {
        this.singerName = singer_name;
    }

    public void setsinger_reg_id(String singer_reg_id) {
        this.singerRegId = singer_reg_id;
    }
}
