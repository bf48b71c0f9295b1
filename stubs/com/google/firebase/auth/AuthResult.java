// Stand-in for com.google.firebase.auth.AuthResult: the user a sign-in or sign-up produced.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
