/*
 * Shows the activity_test layout and implements the kinematics calculator fragment's listener with
 * a callback that does nothing.
 */
package com.nortaren.thephysicsmachine.activity;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.fragment.tool.KinematicsCalculatorFragment;

public class TestActivity extends AppCompatActivity
    implements KinematicsCalculatorFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
