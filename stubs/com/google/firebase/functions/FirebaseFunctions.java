// Stand-in for com.google.firebase.functions.FirebaseFunctions: the project's callable functions.
package com.google.firebase.functions;

public class FirebaseFunctions {
    /**
     * Returns new object; Firebase reuses one.
     */
    public static FirebaseFunctions getInstance() {
        return new FirebaseFunctions();
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
