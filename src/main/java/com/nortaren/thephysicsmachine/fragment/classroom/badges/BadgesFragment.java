/*
 * Shows every badge in the shared "badges" collection, each marked as earned or given progress for
 * the signed-in user. onViewCreated sets up an empty list and adapter, then chains four Firestore
 * reads, each started inside the previous read's completion callback: all badges, the user's
 * earned badges, the user document and the user's completed walkthroughs. Only when the last read
 * finishes are all four results checked and merged into Badge objects. These are sorted by their
 * order value and handed to a new adapter, after which the progress bar is hidden.
 */
package com.nortaren.thephysicsmachine.fragment.classroom.badges;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.adapter.BadgeAdapter;
import com.nortaren.thephysicsmachine.model.Badge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BadgesFragment extends Fragment {
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseAuth auth = FirebaseAuth.getInstance();

    RecyclerView.LayoutManager layoutManager;

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).showBackIcon();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Badges");
    }

    public BadgesFragment() {
    }

    public static BadgesFragment newInstance() {
        BadgesFragment fragment = new BadgesFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_badges, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView badgeRecyclerView = (RecyclerView) view.findViewById(R.id.badges_rv_badgesRecyclerView);

        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        badgeRecyclerView.setLayoutManager(layoutManager);

        List<Badge> badges = new ArrayList<>();

        // An empty adapter is set first so the list is in place while the reads run; it is
        // replaced once the data has been merged.
        BadgeAdapter badgeAdapter = new BadgeAdapter(badges, getActivity().getApplicationContext());
        badgeRecyclerView.setAdapter(badgeAdapter);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.badges_pb_progressBar);

        // Each read starts only after the one before has completed, so the four run in sequence
        // and the innermost callback can see all four tasks.
        db.collection("badges").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> badgesTask) {
                // The signed-in user's display name is the document id under users, so
                // getCurrentUser() must be non-null when this callback runs.
                db.collection("users").document(auth.getCurrentUser().getDisplayName()).collection("badges").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> earnedBadgesTask) {
                        db.collection("users").document(auth.getCurrentUser().getDisplayName()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> userTask) {
                                db.collection("users").document(auth.getCurrentUser().getDisplayName()).collection("completed_walkthroughs").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<QuerySnapshot> walkthroughsTask) {

                                        // If any of the four reads failed, the list is left
                                        // empty and only the progress bar is hidden.
                                        if (!badgesTask.isSuccessful() || !earnedBadgesTask.isSuccessful() || !userTask.isSuccessful() || !walkthroughsTask.isSuccessful()) {
                                            progressBar.setVisibility(View.GONE);
                                            return;
                                        }

                                        DocumentSnapshot userData = userTask.getResult();

                                        // Builds one Badge per document in the shared collection,
                                        // in whatever order Firestore returned them.
                                        for (QueryDocumentSnapshot badge : badgesTask.getResult()) {
                                            Badge tempBadge = badge.toObject(Badge.class);

                                            for (QueryDocumentSnapshot badgeCheck : earnedBadgesTask.getResult()) {
                                                // A badge counts as earned when the user's badges
                                                // subcollection has a document with the same id;
                                                // that document's contents are not read.
                                                if (badgeCheck.getId().equals(badge.getId())) {
                                                    tempBadge.setEarned(true);
                                                }
                                            }

                                            // Progress is filled only for unearned badges. A
                                            // non-empty field names a numeric field on the user
                                            // document to read. An empty field means progress is
                                            // the number of completed walkthroughs, so three
                                            // walkthrough documents give progress 3.
                                            if (!tempBadge.isEarned()) {
                                                if (!tempBadge.getField().equals("")) {
                                                    // Firestore's getLong gives null when the user
                                                    // document lacks the field, so the badge's progress
                                                    // is then null.
                                                    Long progress = userData.getLong(tempBadge.getField());

                                                    tempBadge.setProgress(progress);
                                                } else {
                                                    tempBadge.setProgress( (long) walkthroughsTask.getResult().size());
                                                }
                                            }

                                            badges.add(tempBadge);
                                        }

                                        // Display order follows each badge's order value, not the
                                        // order the documents arrived in.
                                        Collections.sort(badges, Comparator.comparing(Badge::getOrder));

                                        // getActivity() returns null if the fragment was detached
                                        // before the reads finished. The catch then drops the
                                        // result, and the progress bar is not hidden.
                                        try {
                                            BadgeAdapter badgeAdapter = new BadgeAdapter(badges, getActivity().getApplicationContext());
                                            badgeRecyclerView.setAdapter(badgeAdapter);

                                            progressBar.setVisibility(View.GONE);

                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

}
