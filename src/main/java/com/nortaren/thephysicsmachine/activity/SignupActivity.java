/*
 * Registers a user in three asynchronous steps chained through completion listeners. It first
 * reads users/{name} in Firestore and refuses a name that already has a document. It then creates
 * the Firebase account. Finally, setUsername sets the display name, writes the user document and
 * opens HomeActivity in a cleared task. If the check, the account creation or the profile update
 * fails, the chain stops with a toast showing the exception message.
 */
package com.nortaren.thephysicsmachine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.nortaren.thephysicsmachine.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates an account, sets the username as the display name (the id of the user's document under
 * "users"), writes that document and opens HomeActivity as a new task. The extra "first" is true
 * when onboarding opened this screen, so no login screen lies beneath it.
 */
public class SignupActivity extends AppCompatActivity {

    FirebaseAuth auth;
    /**
     * Created when the activity object is built, unlike auth, which is set in onCreate; both are
     * used only from click callbacks.
     */
    FirebaseFirestore database = FirebaseFirestore.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        auth = FirebaseAuth.getInstance();

        EditText username = findViewById(R.id.signup_et_username);
        EditText email = findViewById(R.id.signup_et_email);
        EditText password = findViewById(R.id.signup_et_password);
        Button signup = findViewById(R.id.signup_b_signup);
        TextView toLogin = findViewById(R.id.signup_tv_toLogin);

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed name is both the display name and the document id, so "ann " and
                // "ann" refer to the same user.
                String name = username.getText().toString().trim();
                String emailText = email.getText().toString().trim();
                String passwordText = password.getText().toString();
                if (name.isEmpty() || emailText.isEmpty() || passwordText.isEmpty()) {
                    Toast.makeText(SignupActivity.this, "Please fill in every field", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The name keys users/{name}, so a name already used is refused before the account exists.
                database.collection("users").document(name).get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> taken) {
                                // A failed read stops here, before any account exists, so nothing
                                // needs undoing.
                                if (!taken.isSuccessful()) {
                                    Toast.makeText(SignupActivity.this, taken.getException().getMessage(), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                if (taken.getResult().exists()) {
                                    Toast.makeText(SignupActivity.this, "That username is already taken", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The account is created only after the name check passes, so a
                                // taken name never produces an account.
                                auth.createUserWithEmailAndPassword(emailText, passwordText)
                                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                            @Override
                                            public void onComplete(@NonNull Task<AuthResult> task) {
                                                if (task.isSuccessful()) {
                                                    // A successful createUserWithEmailAndPassword signs
                                                    // the new user in, so getCurrentUser in setUsername
                                                    // returns this account.
                                                    setUsername(name, emailText);
                                                } else {
                                                    Toast.makeText(SignupActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                            }
                        });
            }
        });

        toLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming from the login screen, finishing returns to it.
                if (getIntent().getBooleanExtra("first", false)) {
                    // When onboarding opened this screen there is no login screen beneath it, so
                    // one is started before this screen finishes.
                    startActivity(new Intent(SignupActivity.this, LoginActivity.class));
                }
                // Without the "first" extra, the login screen lies beneath, and finishing alone
                // returns to it.
                finish();
            }
        });
    }

    /**
     * Sets the display name, then writes users/{name} with the email and 0 points, then opens
     * HomeActivity, which reads that document.
     */
    private void setUsername(String name, String emailText) {
        UserProfileChangeRequest request = new UserProfileChangeRequest.Builder()
                .setDisplayName(name)
                .build();
        // getCurrentUser is non-null here because setUsername runs only after a successful
        // createUserWithEmailAndPassword.
        auth.getCurrentUser().updateProfile(request)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(SignupActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The document is written only after the display name is set, so the
                        // display name and the document id match.
                        Map<String, Object> data = new HashMap<>();
                        data.put("email", emailText);
                        // Stored as a Long, so Firestore keeps points as an integer that starts at
                        // zero.
                        data.put("points", 0L);
                        database.collection("users").document(name)
                                .set(data)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                        // Clearing the task removes this screen and any login
                                        // screen beneath it, so back does not return to sign-up.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                });
                    }
                });
    }
}
