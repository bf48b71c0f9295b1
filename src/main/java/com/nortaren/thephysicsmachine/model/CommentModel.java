package com.nortaren.thephysicsmachine.model;

import com.google.firebase.Timestamp;

/**
 * Firestore-mapped comment or reply; the no-arg constructor and getter/setter pairs let toObject
 * and add read and write it by field name. commentUUID is the document id, set after reading.
 */
public class CommentModel {
    private String user;
    /**
     * The author being answered: the post's author for a comment, the comment's for a reply.
     */
    private String toUser;
    private String contents;
    private Timestamp timestamp;
    private boolean edited;
    private String commentUUID;

    /**
     * Required for Firestore deserialisation through toObject.
     */
    public CommentModel() {}

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public boolean getEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public String getCommentUUID() {
        return commentUUID;
    }

    public void setCommentUUID(String commentUUID) {
        this.commentUUID = commentUUID;
    }
}
