/*
 * Profile screen for the signed-in user: name and email come straight from FirebaseAuth, and
 * points and streaks come from the Firestore "users" document whose id is the display name. Those
 * figures fill in asynchronously once the read completes. The "your posts" button asks
 * HomeActivity to load the posts and passes the host listener's toYourPosts as the callback, so
 * the same activity loads the posts and receives them. onResume picks the toolbar icon by
 * back-stack depth.
 */
package com.nortaren.thephysicsmachine.fragment.classroom;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.interfaces.HideShowIconInterface;
import com.nortaren.thephysicsmachine.model.PostItemModel;

import java.util.ArrayList;

/**
 * The signed-in user's name, email, points and streaks, from the user document keyed by display
 * name, and the way to the user's own posts.
 */
public class ProfileFragment extends Fragment {
    /**
     * Firestore and Auth instances are shared singletons, held here for the view setup.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseAuth auth = FirebaseAuth.getInstance();

    /**
     * The attached context, which is the same object as getActivity() used in the click handler.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Opened from the drawer (nothing to go back to) or from the forum (back stack), so the icon
     * follows the back stack.
     */
    @Override
    public void onResume() {
        super.onResume();
        // With a depth of 0 the screen is a drawer root; any entry means there is a screen to
        // return to.
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            ((HideShowIconInterface) getActivity()).showBackIcon();
        } else {
            ((HideShowIconInterface) getActivity()).showHamburgerIcon();
        }
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Profile");
    }

    /**
     * A public, empty constructor is required for the framework to re-create the fragment.
     */
    public ProfileFragment() {
    }

    /**
     * Arguments are empty; the user comes from FirebaseAuth instead.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Thrown at attach so a host without toYourPosts fails at once.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView name = view.findViewById(R.id.profile_tv_name);
        TextView email = view.findViewById(R.id.profile_tv_email);
        TextView points = view.findViewById(R.id.profile_tv_points);
        TextView currentStreak = view.findViewById(R.id.profile_tv_currentStreak);
        TextView maxStreak = view.findViewById(R.id.profile_tv_maxStreak);
        Button yourPosts = view.findViewById(R.id.profile_b_yourPosts);

        // The display name is shown here and also used as the document id, so both must agree for
        // the figures to load.
        FirebaseUser user = auth.getCurrentUser();
        name.setText(user.getDisplayName());
        email.setText(user.getEmail());

        // This uses the same key scheme the leaderboard shows as names.
        db.collection("users").document(user.getDisplayName())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        DocumentSnapshot userData = task.getResult();
                        // getLong returns a Long, and string concatenation prints a missing field
                        // as "null", e.g. "Points: null".
                        points.setText("Points: " + userData.getLong("points"));
                        currentStreak.setText("Current streak: " + userData.getLong("current_streak"));
                        maxStreak.setText("Max streak: " + userData.getLong("max_streak"));
                    }
                });

        // Loading is handed to HomeActivity; this fragment never reads posts itself.
        yourPosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).loadYourPosts(mListener::toYourPosts);
            }
        });
    }

    /**
     * Carries the loaded posts to the host, which opens the list screen with them.
     */
    public interface OnFragmentInteractionListener {
        void toYourPosts(ArrayList<PostItemModel> itemModels);
    }
}
