/*
 * Signs a user in with Firebase email-and-password authentication. The login button trims the
 * email and refuses empty fields with a toast. On success it starts HomeActivity in a cleared
 * task; on failure it shows the exception's message. The sign-up link opens SignupActivity on top
 * of this screen without the "first" extra, so that screen's login link only finishes and returns
 * here.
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
import com.nortaren.thephysicsmachine.R;

/**
 * Signs an existing user in with email and password, then opens HomeActivity as a new task.
 */
public class LoginActivity extends AppCompatActivity {

    FirebaseAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        auth = FirebaseAuth.getInstance();

        EditText email = findViewById(R.id.login_et_email);
        EditText password = findViewById(R.id.login_et_password);
        Button login = findViewById(R.id.login_b_login);
        TextView toSignup = findViewById(R.id.login_tv_toSignup);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is trimmed; the password is used exactly as typed, so leading or
                // trailing spaces count as part of it.
                String emailText = email.getText().toString().trim();
                String passwordText = password.getText().toString();
                if (emailText.isEmpty() || passwordText.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter your email and password", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The sign-in result arrives later on the listener, and the click handler returns
                // at once.
                auth.signInWithEmailAndPassword(emailText, passwordText)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                    // Clearing the task keeps back from returning to the login screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    // A failed task carries its exception, and that exception's
                                    // message is shown to the user unchanged.
                                    Toast.makeText(LoginActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });

        toSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so the sign-up screen can return here by finishing
                // itself.
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
            }
        });
    }
}
