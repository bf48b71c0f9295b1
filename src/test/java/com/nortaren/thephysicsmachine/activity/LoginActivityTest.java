/*
 * Drives the login screen through a failed and then a successful sign-in with the same email. The
 * wrong password must leave a toast with the auth error text and start no activity. The right
 * password must sign the account in under its display name and hand over to the home screen.
 */
package com.nortaren.thephysicsmachine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void wrongPasswordIsToldRightOneOpensHome() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_et_email)).setText("ada@example.com");
        EditText password = login.findViewById(R.id.login_et_password);
        password.setText("babbage");
        login.findViewById(R.id.login_b_login).performClick();
        idle();
        assertEquals("The password is invalid or the user does not have a password.",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Only the password is changed, so the email typed earlier stays and the second click
        // retries the same account.
        password.setText("lovelace1");
        login.findViewById(R.id.login_b_login).performClick();
        idle();
        assertEquals("Ada", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals(HomeActivity.class, startNext(login).getClass());
    }
}
