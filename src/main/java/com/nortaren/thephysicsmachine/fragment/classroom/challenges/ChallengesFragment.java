/*
 * Shows the signed-in user's challenges in three lists: active, completed and expired. The data is
 * read once from the Firestore collection users/<display name>/challenges. onAttach binds the host
 * as the listener that the floating button calls to open a new challenge. onViewCreated wires the
 * views, installs empty adapters and then starts the query. When the query returns, each document
 * goes into one of the three lists, the active and completed lists are sorted by end date, fresh
 * adapters replace the empty ones, and an empty-state label appears for each list left with
 * nothing in it.
 */
package com.nortaren.thephysicsmachine.fragment.classroom.challenges;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.adapter.ChallengeAdapter;
import com.nortaren.thephysicsmachine.model.Challenge;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ChallengesFragment extends Fragment implements ChallengeAdapter.OnItemClickListener {

    /**
     * Shared Firestore and Auth instances. The query path below takes the current user's display
     * name from auth, so a user must be signed in before the view is created.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseAuth auth = FirebaseAuth.getInstance();

    FloatingActionButton newChallengeFAB;

    /**
     * One list view per category. Each TextView below is the empty-state label of the matching
     * list: hidden at the start of every load and shown only when that list ends up empty.
     */
    RecyclerView activeChallengesRecyclerView;
    RecyclerView completedChallengesRecyclerView;
    RecyclerView expiredChallengesRecyclerView;

    TextView noChallenges;
    TextView noCompletedChallenges;
    TextView noExpiredChallenges;

    /**
     * A LayoutManager can belong to only one RecyclerView at a time, so each list gets its own.
     */
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.LayoutManager completedLayoutManager;
    RecyclerView.LayoutManager expiredLayoutManager;

    /**
     * Set in onAttach. The floating button's click goes through it.
     */
    OnChallengeInteractionListener mListener;

    /**
     * Passes an empty argument bundle; nothing in this class reads arguments.
     */
    public static ChallengesFragment newInstance() {
        ChallengesFragment fragment = new ChallengesFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public ChallengesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host activity must implement the interface. Any other host fails here with a
        // RuntimeException instead of later, when the button is tapped.
        if (context instanceof ChallengesFragment.OnChallengeInteractionListener) {
            mListener = (ChallengesFragment.OnChallengeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnChallengeInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_challenges, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        newChallengeFAB = (FloatingActionButton) view.findViewById(R.id.challenges_fab_newChallenge);

        newChallengeFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.toNewChallenge();
            }
        });

        noChallenges = (TextView) view.findViewById(R.id.challenges_tv_noActiveChallenges);
        noCompletedChallenges = (TextView) view.findViewById(R.id.challenges_tv_noCompletedChallenges);
        noExpiredChallenges = (TextView) view.findViewById(R.id.challenges_tv_noExpiredChallenges);

        // The labels start hidden so that none shows while the query is still running.
        noChallenges.setVisibility(View.GONE);
        noCompletedChallenges.setVisibility(View.GONE);
        noExpiredChallenges.setVisibility(View.GONE);

        activeChallengesRecyclerView = (RecyclerView) view.findViewById(R.id.challenges_rv_activeChallengesRecyclerView);
        completedChallengesRecyclerView = (RecyclerView) view.findViewById(R.id.challenges_rv_completedChallengesRecyclerView);
        expiredChallengesRecyclerView = (RecyclerView) view.findViewById(R.id.challenges_rv_expiredChallengesRecyclerView);

        // Uses the host's application context. getActivity() is non-null here because the view is
        // created while the fragment is attached.
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        completedLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        expiredLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        activeChallengesRecyclerView.setLayoutManager(layoutManager);
        completedChallengesRecyclerView.setLayoutManager(completedLayoutManager);
        expiredChallengesRecyclerView.setLayoutManager(expiredLayoutManager);

        // These lists are filled later by the query callback. The adapters below show them empty
        // until then.
        List<Challenge> challenges = new ArrayList<>();
        List<Challenge> completedChallenges = new ArrayList<>();
        List<Challenge> expiredChallenges = new ArrayList<>();


        // Adapters are attached at once so each list has one before data arrives. All three get
        // this fragment as their item-click listener, which is how the adapters can reach
        // reloadRecyclerView.
        ChallengeAdapter completedChallengeAdapter = new ChallengeAdapter(completedChallenges,  this, getContext());
        ChallengeAdapter challengeAdapter = new ChallengeAdapter(challenges, this, getContext());
        ChallengeAdapter expiredChallengeAdapter = new ChallengeAdapter(expiredChallenges, this, getContext());

        activeChallengesRecyclerView.setAdapter(challengeAdapter);
        completedChallengesRecyclerView.setAdapter(completedChallengeAdapter);
        expiredChallengesRecyclerView.setAdapter(expiredChallengeAdapter);

        // A single get() with no snapshot listener. Later changes in Firestore appear only after
        // another load, such as reloadRecyclerView.
        db.collection("users").document(auth.getCurrentUser().getDisplayName())
                .collection("challenges")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A failed query takes the empty branch, like an empty collection.
                        if(task.isSuccessful() && task.getResult().size() > 0) {
                            for(QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                                Challenge challenge = documentSnapshot.toObject(Challenge.class);
                                // The id comes from the snapshot, not from the document's stored
                                // fields.
                                challenge.setId(documentSnapshot.getId());
                                // Completion wins over the date. A complete challenge is always
                                // listed as completed. An incomplete one is expired only if now is
                                // strictly after its end date, so an end equal to now stays
                                // active. Example: end at 23:59:59 the day before and now 09:00
                                // gives expired; end at 23:59:59 today gives active.
                                if(!challenge.isComplete()) {
                                    if(Date.from(Instant.now()).after(challenge.getEnd_date().toDate())) {
                                        expiredChallenges.add(challenge);
                                    } else {
                                        challenges.add(challenge);
                                    }
                                } else {
                                    completedChallenges.add(challenge);
                                }
                            }

                            // Ascending by end date, so the soonest-ending challenge comes first.
                            // The expired list is not sorted and keeps the query's order.
                            Collections.sort(challenges, Comparator.comparing(Challenge::getEnd_date));
                            Collections.sort(completedChallenges, Comparator.comparing(Challenge::getEnd_date));

                            // New adapters built over the filled lists replace the empty ones set
                            // before the query, so the lists redraw with data.
                            ChallengeAdapter challengeAdapterAfter = new ChallengeAdapter(challenges, ChallengesFragment.this, getContext());
                            ChallengeAdapter completedChallengeAdapterAfter = new ChallengeAdapter(completedChallenges, ChallengesFragment.this, getContext());
                            ChallengeAdapter expiredChallengeAdapterAfter = new ChallengeAdapter(expiredChallenges, ChallengesFragment.this, getContext());

                            expiredChallengesRecyclerView.setAdapter(expiredChallengeAdapterAfter);
                            completedChallengesRecyclerView.setAdapter(completedChallengeAdapterAfter);
                            activeChallengesRecyclerView.setAdapter(challengeAdapterAfter);


                            // Each label is decided on its own. Example: two active and one
                            // completed challenge leave only the expired label visible.
                            if(challenges.size() <= 0) {
                                noChallenges.setVisibility(View.VISIBLE);
                            }

                            if(completedChallenges.size() <= 0) {
                                noCompletedChallenges.setVisibility(View.VISIBLE);
                            }

                            if(expiredChallenges.size() <= 0) {
                                noExpiredChallenges.setVisibility(View.VISIBLE);
                            }

                        } else {
                            noChallenges.setVisibility(View.VISIBLE);
                            noCompletedChallenges.setVisibility(View.VISIBLE);
                            noExpiredChallenges.setVisibility(View.VISIBLE);


                        }

                    }
                });

    }

    /**
     * Casts the host to HomeActivity, so this fragment can only run inside that activity. The back
     * icon and title are set again each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).showBackIcon();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Challenges");

    }

    /**
     * Repeats the load done in onViewCreated, against fresh lists. The empty labels are hidden
     * first, as in onViewCreated, so a label shown by an earlier load does not stay beside data.
     */
    @Override
    public void reloadRecyclerView() {
        noChallenges.setVisibility(View.GONE);
        noCompletedChallenges.setVisibility(View.GONE);
        noExpiredChallenges.setVisibility(View.GONE);

        // New lists on each reload, so results of the previous load are not appended to.
        List<Challenge> challenges = new ArrayList<>();
        List<Challenge> completedChallenges = new ArrayList<>();
        List<Challenge> expiredChallenges = new ArrayList<>();

        ChallengeAdapter completedChallengeAdapter = new ChallengeAdapter(completedChallenges,  this, getContext());
        ChallengeAdapter challengeAdapter = new ChallengeAdapter(challenges, this, getContext());
        ChallengeAdapter expiredChallengeAdapter = new ChallengeAdapter(expiredChallenges, this, getContext());

        // Clears what is on screen until the new query returns, as the first load does.
        activeChallengesRecyclerView.setAdapter(challengeAdapter);
        completedChallengesRecyclerView.setAdapter(completedChallengeAdapter);
        expiredChallengesRecyclerView.setAdapter(expiredChallengeAdapter);

        db.collection("users").document(auth.getCurrentUser().getDisplayName())
                .collection("challenges")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Same rules as the first load, but the date is checked at reload time. A
                        // challenge that was active at the first load moves to expired once its
                        // end date has passed.
                        if(task.isSuccessful() && task.getResult().size() > 0) {
                            for(QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                                Challenge challenge = documentSnapshot.toObject(Challenge.class);
                                challenge.setId(documentSnapshot.getId());
                                if(!challenge.isComplete()) {
                                    if(Date.from(Instant.now()).after(challenge.getEnd_date().toDate())) {
                                        expiredChallenges.add(challenge);
                                    } else {
                                        challenges.add(challenge);
                                    }
                                } else {
                                    completedChallenges.add(challenge);
                                }
                            }

                            Collections.sort(challenges, Comparator.comparing(Challenge::getEnd_date));
                            Collections.sort(completedChallenges, Comparator.comparing(Challenge::getEnd_date));

                            ChallengeAdapter challengeAdapterAfter = new ChallengeAdapter(challenges, ChallengesFragment.this, getContext());
                            ChallengeAdapter completedChallengeAdapterAfter = new ChallengeAdapter(completedChallenges, ChallengesFragment.this, getContext());
                            ChallengeAdapter expiredChallengeAdapterAfter = new ChallengeAdapter(expiredChallenges, ChallengesFragment.this, getContext());

                            expiredChallengesRecyclerView.setAdapter(expiredChallengeAdapterAfter);
                            completedChallengesRecyclerView.setAdapter(completedChallengeAdapterAfter);
                            activeChallengesRecyclerView.setAdapter(challengeAdapterAfter);


                            if(challenges.size() <= 0) {
                                noChallenges.setVisibility(View.VISIBLE);
                            }

                            if(completedChallenges.size() <= 0) {
                                noCompletedChallenges.setVisibility(View.VISIBLE);
                            }

                            if(expiredChallenges.size() <= 0) {
                                noExpiredChallenges.setVisibility(View.VISIBLE);
                            }

                        } else {
                            noChallenges.setVisibility(View.VISIBLE);
                            noCompletedChallenges.setVisibility(View.VISIBLE);
                            noExpiredChallenges.setVisibility(View.VISIBLE);


                        }

                    }
                });
    }

    /**
     * Implemented by the host activity. toNewChallenge runs on every tap of the floating button.
     */
    public interface OnChallengeInteractionListener {
        public void toNewChallenge();

    }



}
