/*
 * Firestore-mapped record of a user challenge: reach a target count of one challenge type before
 * an end timestamp. ChallengeService reads it with toObject, raises count, sets complete or
 * expired, and writes it back merged. The getters and setters carry the underscore field names, so
 * the mapped property names follow them.
 */
package com.nortaren.thephysicsmachine.model;

import com.google.firebase.Timestamp;

public class Challenge {
    private String id;
    private Long challenge_number;
    private String challenge_type;
    private Timestamp end_date;
    private boolean expired;
    private Long count;

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    private boolean complete;

    /**
     * Firestore's toObject needs this public no-argument constructor to build instances from
     * documents.
     */
    public Challenge() {}

    /**
     * Leaves id and count null and both flags false.
     */
    public Challenge(Long challenge_number, String challenge_type, Timestamp end_date){
        this.challenge_number = challenge_number;
        this.challenge_type = challenge_type;
        this.end_date = end_date;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChallenge_type() {
        return challenge_type;
    }

    public void setChallenge_type(String challenge_type) {
        this.challenge_type = challenge_type;
    }

    public Timestamp getEnd_date() {
        return end_date;
    }

    public void setEnd_date(Timestamp end_date) {
        this.end_date = end_date;
    }

    public Long getChallenge_number() {
        return challenge_number;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public void setChallenge_number(Long challenge_number) {
        this.challenge_number = challenge_number;
    }

}
