/*
 * Drives the sign-up form through one accepted and several refused sign-ups, checking both
 * Firebase Auth and the users collection, whose documents are keyed by username. An accepted
 * sign-up signs the new account in with its name as display name, stores its email with zero
 * points, and opens the home screen with the name in the navigation header. A refused sign-up
 * shows a toast and leaves the stored data as it was.
 */
package com.nortaren.thephysicsmachine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.android.gms.tasks.Task;
import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignupActivityTest extends AppTest {

    /**
     * Fills all three fields, presses sign up and idles before returning, so callers assert on the
     * settled outcome.
     */
    private static void signUp(Activity a, String name, String email, String password) {
        ((EditText) a.findViewById(R.id.signup_et_username)).setText(name);
        ((EditText) a.findViewById(R.id.signup_et_email)).setText(email);
        ((EditText) a.findViewById(R.id.signup_et_password)).setText(password);
        a.findViewById(R.id.signup_b_signup).performClick();
        idle();
    }

    /**
     * A user document that does not exist still yields a snapshot, so the contains() check below
     * reports false rather than failing.
     */
    private static DocumentSnapshot user(String name) {
        Task<DocumentSnapshot> t = FirebaseFirestore.getInstance().collection("users").document(name).get();
        idle();
        return t.getResult();
    }

    @Test
    public void signUpCreatesAccountAndUserThenOpensHome() throws Exception {
        SignupActivity signup = start(SignupActivity.class);
        signUp(signup, "Emmy", "emmy@example.com", "noether1");
        assertEquals("Emmy", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals("emmy@example.com", user("Emmy").getString("email"));
        assertEquals(0L, (long) user("Emmy").getLong("points"));
        Activity home = startNext(signup);
        assertTrue(home instanceof HomeActivity);
        assertEquals("Emmy", ((TextView) home.findViewById(R.id.navHeaderMain_tv_name)).getText().toString());
    }

    // An empty field, an email already taken and a name already used are told, and nothing is stored.
    @Test
    public void refusedSignUpsAreTold() {
        SignupActivity signup = start(SignupActivity.class);
        signUp(signup, "Emmy", "", "noether1");
        assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
        // After the empty-email refusal, an email already held by another account is refused by
        // auth, and no document for the new name gains an email.
        signUp(signup, "Emmy", "ada@example.com", "noether1");
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());
        assertFalse(user("Emmy").contains("email"));
        // A name already present in users is refused even with an unused email: nobody is signed
        // in, and the existing document keeps its email and its 120 points.
        signUp(signup, "Isaac", "emmy@example.com", "noether1");
        assertEquals("That username is already taken", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("isaac@example.com", user("Isaac").getString("email"));
        assertEquals(120L, (long) user("Isaac").getLong("points"));
    }
}
