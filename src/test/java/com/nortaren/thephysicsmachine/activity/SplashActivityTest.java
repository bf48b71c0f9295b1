/*
 * Follows the splash screen's routing. On a first run it leads to onboarding, whose last page
 * hands off to sign-up flagged as a first run. Once the onboard preference is false, it leads to
 * login when signed out and to home when signed in.
 */
package com.nortaren.thephysicsmachine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.viewpager2.widget.ViewPager2;

import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTest {

    @Test
    public void firstRunOnboardsThenSignsUp() throws Exception {
        Activity onboard = startNext(start(SplashActivity.class));
        assertTrue(onboard instanceof OnboardActivity);
        ViewPager2 pager = onboard.findViewById(R.id.pager);
        // Jumps without animation to the third and last page, where the get-started button is.
        pager.setCurrentItem(2, false);
        idle();
        onboard.findViewById(R.id.onboard3_b_getStarted).performClick();
        Activity signup = startNext(onboard);
        assertTrue(signup instanceof SignupActivity);
        assertTrue(signup.getIntent().getBooleanExtra("first", false));
    }

    @Test
    public void laterRunsGoToLoginOrHome() throws Exception {
        // commit() writes synchronously, so the flag is stored before the splash screen reads the
        // preference.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE)
                .edit().putBoolean("onboard", false).commit();
        assertEquals(LoginActivity.class, startNext(start(SplashActivity.class)).getClass());
        signInAda();
        assertEquals(HomeActivity.class, startNext(start(SplashActivity.class)).getClass());
    }
}
