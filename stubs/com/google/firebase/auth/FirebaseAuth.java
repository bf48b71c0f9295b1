// Stand-in for com.google.firebase.auth.FirebaseAuth: email/password accounts kept in memory, starting
// with the "auth" list of /firestore-seed.json ({uid, email, password, displayName}). The signed-in
// user stays signed in until signOut(), as the real client remembers it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainThreadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    /** AppTest sets it to null by reflection before each test: seed accounts again, nobody signed in. */
    static FirebaseAuth instance;

    /** Both keyed by the lower-cased email, which Firebase compares without case. */
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
            instance.loadSeed();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Creates the account and signs it in, without a display name yet. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return MainThreadTask.run(() -> {
            String key = email.toLowerCase(Locale.ROOT);
            if (users.containsKey(key)) {
                throw new Exception("The email address is already in use by another account.");
            }
            FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, null);
            users.put(key, user);
            passwords.put(key, password);
            currentUser = user;
            return () -> user;
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return MainThreadTask.run(() -> {
            String key = email.toLowerCase(Locale.ROOT);
            FirebaseUser user = users.get(key);
            if (user == null) {
                throw new Exception("There is no user record corresponding to this identifier. The user may have been deleted.");
            }
            if (!passwords.get(key).equals(password)) {
                throw new Exception("The password is invalid or the user does not have a password.");
            }
            currentUser = user;
            return () -> user;
        });
    }

    private void loadSeed() {
        try (InputStream in = FirebaseAuth.class.getResourceAsStream("/firestore-seed.json")) {
            JSONArray accounts = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("auth");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                String key = account.getString("email").toLowerCase(Locale.ROOT);
                users.put(key, new FirebaseUser(account.getString("uid"), account.getString("email"),
                        account.getString("displayName")));
                passwords.put(key, account.getString("password"));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read /firestore-seed.json", e);
        }
    }
}
