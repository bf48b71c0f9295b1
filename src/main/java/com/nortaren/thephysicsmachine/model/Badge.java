package com.nortaren.thephysicsmachine.model;

/**
 * Firestore-mapped badge; the no-arg constructor and getter/setter pairs let toObject and set
 * fill and write it by field name. earned and progress are filled in per user.
 */
public class Badge {
    private String title;
    private String description;
    /**
     * The threshold, stored as text, e.g. "5".
     */
    private String quantity;
    /**
     * Numeric field of the user document counted towards the badge, or "" when a collection is
     * counted.
     */
    private String field;
    /**
     * User subcollection whose documents are counted, or "" when a field is read.
     */
    private String collection;
    private Long order;
    private boolean earned;
    private Long progress;

    /**
     * Required for Firestore deserialisation through toObject.
     */
    public Badge() {}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public Long getOrder() {
        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    public boolean isEarned() {
        return earned;
    }

    public void setEarned(boolean earned) {
        this.earned = earned;
    }

    public Long getProgress() {
        return progress;
    }

    public void setProgress(Long progress) {
        this.progress = progress;
    }
}
