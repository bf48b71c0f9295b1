// Stand-in for com.google.firebase.firestore.SetOptions: merge() is the only option the app uses.
package com.google.firebase.firestore;

public final class SetOptions {
    private SetOptions() {}

    public static SetOptions merge() {
        return new SetOptions();
    }
}
