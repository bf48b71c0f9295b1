// Stand-in for com.google.firebase.firestore.FieldValue: delete() marks a field to remove in
// update() or set(..., SetOptions.merge()).
package com.google.firebase.firestore;

public final class FieldValue {
    private FieldValue() {}

    public static FieldValue delete() {
        return new FieldValue();
    }
}
