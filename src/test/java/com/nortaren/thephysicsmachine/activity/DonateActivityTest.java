/*
 * Signs in the seed user, opens Donate from Home's drawer, presses checkout and checks that the
 * "not available" toast appears.
 */
package com.nortaren.thephysicsmachine.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DonateActivityTest extends AppTest {

    @Test
    public void drawerDonateCheckoutAnswersUnavailable() throws Exception {
        signInAda();
        HomeActivity home = start(HomeActivity.class);
        // The drawer item only records a started intent; startNext builds DonateActivity from it.
        home.navView.getMenu().performIdentifierAction(R.id.nav_donate, 0);
        Activity donate = startNext(home);
        assertEquals(DonateActivity.class, donate.getClass());
        donate.findViewById(R.id.subDetails_b_checkout).performClick();
        // Lets the checkout reply posted to the main looper arrive before the latest toast is
        // read.
        idle();
        assertEquals("The subscription is not available right now.", ShadowToast.getTextOfLatestToast());
    }
}
