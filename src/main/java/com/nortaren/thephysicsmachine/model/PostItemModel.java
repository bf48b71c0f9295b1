package com.nortaren.thephysicsmachine.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Firestore-mapped forum post; the no-arg constructor and getter/setter pairs let toObject fill it
 * by field name. Serializable because it travels in fragment arguments. postUUID and ranking are
 * set locally after reading.
 */
public class PostItemModel implements Serializable {
    private String user;
    private String contents;
    private Date timestamp;
    /**
     * Each user's vote keyed by uid: 1 up, -1 down, 0 withdrawn.
     */
    private Map<String, Long> votes;
    /**
     * Boxed so it stays null for posts that were never edited.
     */
    private Boolean edited;
    private String imageURL;
    private String postUUID;
    private double ranking;

    /**
     * Required for Firestore deserialisation through toObject.
     */
    public PostItemModel() {}

    /**
     * Net vote count: the sum of every user's vote, e.g. {a:1, b:1, c:-1} gives 1.
     */
    public long calcVotes(Map<String, Long> votes) {
        long count = 0;
        for (Long vote : votes.values()) {
            count += vote;
        }
        return count;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Map<String, Long> getVotes() {
        return votes;
    }

    public void setVotes(Map<String, Long> votes) {
        this.votes = votes;
    }

    public Boolean getEdited() {
        return edited;
    }

    public void setEdited(Boolean edited) {
        this.edited = edited;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getPostUUID() {
        return postUUID;
    }

    public void setPostUUID(String postUUID) {
        this.postUUID = postUUID;
    }

    public double getRanking() {
        return ranking;
    }

    public void setRanking(double ranking) {
        this.ranking = ranking;
    }
}
