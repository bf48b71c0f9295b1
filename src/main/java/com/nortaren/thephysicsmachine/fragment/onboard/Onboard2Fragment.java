package com.nortaren.thephysicsmachine.fragment.onboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.nortaren.thephysicsmachine.R;

/**
 * Onboarding page 2: a picture and a line of text.
 */
public class Onboard2Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_onboard2, container, false);
    }
}
