/*
 * Builds the leaderboard from one read of the Firestore "users" collection. An empty adapter is
 * set at once; when the read completes, each document becomes a row of points and document id. The
 * rows are sorted by points, highest first, and set in a fresh adapter. onResume shows the back
 * icon and the title, so the host must be a HomeActivity with HideShowIconInterface.
 */
package com.nortaren.thephysicsmachine.fragment.classroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.adapter.LeaderboardAdapter;
import com.nortaren.thephysicsmachine.interfaces.HideShowIconInterface;
import com.nortaren.thephysicsmachine.model.LeaderboardItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists every user by points, highest first; a user's document id is the display name shown.
 */
public class LeaderboardFragment extends Fragment {
    /**
     * Each instance holds the shared Firestore instance.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();

    RecyclerView leaderboardRecyclerView;

    @Override
    public void onResume() {
        super.onResume();
        ((HideShowIconInterface) getActivity()).showBackIcon();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Leaderboard");
    }

    public LeaderboardFragment() {
    }

    public static LeaderboardFragment newInstance() {
        LeaderboardFragment fragment = new LeaderboardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leaderboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leaderboardRecyclerView = view.findViewById(R.id.leaderboard_rv_recyclerView);
        leaderboardRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // An empty list goes into an adapter first, so the RecyclerView has an adapter while the
        // query is still in flight.
        List<LeaderboardItemModel> users = new ArrayList<>();
        leaderboardRecyclerView.setAdapter(new LeaderboardAdapter(users));

        // The whole collection is fetched in one get, with no ordering or limit on the query; the
        // sort happens on the device.
        db.collection("users")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            // A user document without points counts as 0.
                            Long points = document.getLong("points");
                            users.add(new LeaderboardItemModel(points != null ? points : 0L, document.getId()));
                        }

                        // The adapter numbers rows by position, so the list is sorted first.
                        Collections.sort(users, Comparator.comparing(LeaderboardItemModel::getPointVal).reversed());
                        // A new adapter replaces the empty one instead of notifying it, so the
                        // list is redrawn from scratch.
                        leaderboardRecyclerView.setAdapter(new LeaderboardAdapter(users));
                    }
                });
    }
}
