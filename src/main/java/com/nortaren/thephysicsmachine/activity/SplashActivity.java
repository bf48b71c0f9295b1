/*
 * Picks the first screen at launch. It registers a secondary Firebase app named dev from fixed
 * options, then starts onboarding, login or home, and finishes itself so Back does not return to
 * it.
 */
package com.nortaren.thephysicsmachine.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;

public class SplashActivity extends AppCompatActivity {

    FirebaseAuth auth;

    FirebaseOptions options = new FirebaseOptions.Builder()
            .setProjectId("the-physics-machine-dev")
            .setApplicationId("YOUR_FIREBASE_APPLICATION_ID")
            .setApiKey("YOUR_FIREBASE_API_KEY")
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        auth = FirebaseAuth.getInstance();

        try {
            // initializeApp throws when an app named dev already exists in the process, as on a
            // later launch; the catch only logs it.
            FirebaseApp.initializeApp(this, options, "dev");
        } catch (RuntimeException e) {
            Log.i("SplashActivity", "dev already exists");
        }

        SharedPreferences sharedPreferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
        // Defaults to true, so onboarding comes first whenever no onboard value is stored.
        if (sharedPreferences.getBoolean("onboard", true)) {
            startActivity(new Intent(this, OnboardActivity.class));
            finish();
        } else if (auth.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }
}
