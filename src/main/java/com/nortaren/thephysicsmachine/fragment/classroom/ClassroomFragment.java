/*
 * Classroom hub screen: six buttons, each forwarding a tap to one method of the host's listener,
 * which decides what to show. The host is captured in onAttach, and onResume puts back the drawer
 * icon and the "Classroom" title that child screens change. The host must implement the listener
 * interface and HideShowIconInterface, and must be a HomeActivity.
 */
package com.nortaren.thephysicsmachine.fragment.classroom;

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
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.interfaces.HideShowIconInterface;

/**
 * Classroom hub: each button hands its screen to the host activity.
 */
public class ClassroomFragment extends Fragment {
    /**
     * Set in onAttach and never cleared, so taps always reach the activity that attached this
     * fragment.
     */
    private OnClassroomFragmentInteractionListener mListener;

    /**
     * This runs on every return from a child screen such as the leaderboard, which shows the back
     * icon, so the hamburger icon and the title are restored here rather than once at creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HideShowIconInterface) getActivity()).showHamburgerIcon();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Classroom");
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public ClassroomFragment() {
    }

    /**
     * Arguments are empty; the screen needs no input.
     */
    public static ClassroomFragment newInstance() {
        ClassroomFragment fragment = new ClassroomFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Failing fast here catches a host without the listener at attach time, not on the first
        // button tap.
        if (context instanceof OnClassroomFragmentInteractionListener) {
            mListener = (OnClassroomFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnClassroomFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_classroom, container, false);
    }

    /**
     * Each button maps to exactly one listener method, and the subscription button goes to
     * onBillingPressed.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button forum = view.findViewById(R.id.classroomHub_b_forum);
        Button leaderboard = view.findViewById(R.id.classroomHub_b_leaderboard);
        Button challenges = view.findViewById(R.id.classroomHub_b_challenges);
        Button badges = view.findViewById(R.id.classroomHub_b_badges);
        Button alarms = view.findViewById(R.id.classroomHub_b_alarms);
        Button subscription = view.findViewById(R.id.classroomHub_b_subscription);

        forum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.toForum();
            }
        });
        leaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.toLeaderboard();
            }
        });
        challenges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.toChallenges();
            }
        });
        badges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.toBadges();
            }
        });
        alarms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.toAlarms();
            }
        });
        subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onBillingPressed();
            }
        });
    }

    /**
     * The host handles all navigation, so adding a button means adding a method here and
     * implementing it in the host.
     */
    public interface OnClassroomFragmentInteractionListener {
        void toForum();
        void toLeaderboard();
        void toChallenges();
        void toBadges();
        void toAlarms();
        void onBillingPressed();
    }
}
