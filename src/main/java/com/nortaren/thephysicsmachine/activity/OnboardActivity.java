/*
 * Runs a three-page onboarding pager and sets the "onboard" preference to false as soon as the
 * screen opens. Back moves to the previous page and leaves only from the first. Either getStarted
 * opens SignupActivity with "first" set to true and finishes this activity, so Back from signup
 * does not return here.
 */
package com.nortaren.thephysicsmachine.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.fragment.onboard.Onboard1Fragment;
import com.nortaren.thephysicsmachine.fragment.onboard.Onboard2Fragment;
import com.nortaren.thephysicsmachine.fragment.onboard.Onboard3Fragment;

public class OnboardActivity extends AppCompatActivity implements Onboard3Fragment.onGetStarted {

    /**
     * Must match the positions that createFragment handles; a larger count would give the pager a
     * null fragment.
     */
    private static final int NUM_PAGES = 3;
    private ViewPager2 viewPager;
    private FragmentStateAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Written on open rather than after the last page, so leaving early still counts as
        // onboarded. apply saves the change in the background.
        editor.putBoolean("onboard", false); //signifies not first time anymore
        editor.apply();

        viewPager = findViewById(R.id.pager);
        pagerAdapter = new ScreenSlidePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void getStarted() {
        Intent intent = new Intent(this,  SignupActivity.class);
        intent.putExtra("first", true);
        startActivity(intent);
        finish();
    }

    /**
     * A simple pager adapter that represents the 3 onboarding fragments, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStateAdapter implements Onboard3Fragment.onGetStarted {
        public ScreenSlidePagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            // Pages are created on demand by position, from 0 to 2.
            if (position == 0) {
                return new Onboard1Fragment();
            }
            else if (position == 1) {
                return new Onboard2Fragment();
            }
            else if (position == 2) {
                return new Onboard3Fragment();
            }
            return null;
        }

        @Override
        public void getStarted() {
            // startActivity and finish resolve to the enclosing OnboardActivity, because the
            // adapter is an inner class.
            Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
            intent.putExtra("first", true);
            startActivity(intent);
            finish();
        }

        @Override
        public int getItemCount() {
            return NUM_PAGES;
        }
    }
}
