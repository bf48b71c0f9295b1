/*
 * Final onboarding page that inflates its layout and hands a tap on its get-started button to the
 * host activity. onAttach requires the host to implement onGetStarted and keeps it as the
 * listener. onViewCreated then wires the button to that listener, so the click reaches whatever
 * activity the fragment is attached to.
 */
package com.nortaren.thephysicsmachine.fragment.onboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nortaren.thephysicsmachine.R;

public class Onboard3Fragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    Button getStarted;

    private onGetStarted mListener;

    /**
     * Attaching to a context that does not implement onGetStarted throws a RuntimeException
     * straight away. Because of that, the click handler can call mListener without a null check.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof onGetStarted){
            mListener = (onGetStarted) context;
        }
        else {
            throw new RuntimeException(context.toString() + " must implement onGetStarted");
        }
    }

    /**
     * Builds the fragment with an empty argument bundle, so no values are passed in.
     */
    public static Onboard3Fragment newInstance() {
        Onboard3Fragment fragment = new Onboard3Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_onboard3, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getStarted = view.findViewById(R.id.onboard3_b_getStarted);
        getStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.getStarted();
            }
        });
    }

    /**
     * Callback the host activity implements to act when the user taps get-started.
     */
    public interface onGetStarted {
        void getStarted();
    }
}
