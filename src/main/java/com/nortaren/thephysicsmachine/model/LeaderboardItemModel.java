/*
 * Pairs a username with a point total for one leaderboard row; the constructor sets both values
 * and the setters can replace them.
 */
package com.nortaren.thephysicsmachine.model;

public class LeaderboardItemModel {

    public LeaderboardItemModel(Long pointVal, String username){
        this.pointVal=pointVal;
        this.username=username;
    }
    private Long pointVal;
    private String username;

    public Long getPointVal() {
        return pointVal;
    }

    public void setPointVal(Long pointVal) {
        this.pointVal = pointVal;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
