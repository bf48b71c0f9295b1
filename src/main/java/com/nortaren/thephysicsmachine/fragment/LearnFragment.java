/*
 * Lists every document in the Firestore lessons collection, each converted by
 * LearnActivity.toLessonItem, in a HomeLessonsAdapter with this fragment as click listener, and
 * has a button that opens LearnActivity. Tapping a lesson starts LessonActivity with its id, title
 * and video id, adding hasPracticeProblems=false only for lessons without practice problems. Each
 * resume casts the host to HideShowIconInterface and to HomeActivity, so the host must be both.
 */
package com.nortaren.thephysicsmachine.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import com.nortaren.thephysicsmachine.activity.LearnActivity;
import com.nortaren.thephysicsmachine.activity.LessonActivity;
import com.nortaren.thephysicsmachine.adapter.HomeLessonsAdapter;
import com.nortaren.thephysicsmachine.adapter.LearnAdapter;
import com.nortaren.thephysicsmachine.interfaces.HideShowIconInterface;
import com.nortaren.thephysicsmachine.model.LessonItemModel;

import java.util.ArrayList;

/**
 * Home's start screen: the lessons from Firestore, each opening LessonActivity, and a button to
 * the full list in LearnActivity.
 */
public class LearnFragment extends Fragment implements LearnAdapter.OnItemClickListener {

    public static final String TAG = "LearnFragment";
    /**
     * Created with the fragment object and used only for the lessons query.
     */
    FirebaseFirestore database = FirebaseFirestore.getInstance();

    /**
     * This is the root screen of Home, so the drawer icon and the title come back with it.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HideShowIconInterface) getActivity()).showHamburgerIcon();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Learn");
    }

    /**
     * The arguments bundle is empty, but setting it makes getArguments return non-null.
     */
    public static LearnFragment newInstance() {
        LearnFragment fragment = new LearnFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_learn, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button allLessons = view.findViewById(R.id.learnFragment_b_allLessons);
        allLessons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LearnActivity.class));
            }
        });

        // The view is set up again each time it is created, so the lessons are fetched again, for
        // example when returning from the back stack.
        final RecyclerView lessonsRecyclerView = view.findViewById(R.id.learnFragment_rv_lessonsRecyclerView);
        lessonsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Filled inside the callback and given to the adapter only afterwards, so the list stays
        // empty until the fetch completes.
        final ArrayList<LessonItemModel> lessons = new ArrayList<>();

        // No order is requested, so lessons come in Firestore's default order, by document id.
        database.collection("lessons")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // Each lesson is read as LearnActivity reads it.
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                lessons.add(LearnActivity.toLessonItem(document));
                            }
                            // The adapter is set only on success; a failed fetch leaves the list
                            // empty and only logs a warning.
                            lessonsRecyclerView.setAdapter(new HomeLessonsAdapter(lessons, LearnFragment.this));
                        } else {
                            Log.w(TAG, "Error getting documents.", task.getException());
                        }
                    }
                });
    }

    /**
     * Opens the lesson with the same extras as LearnActivity.onItemClick.
     */
    @Override
    public void onItemClick(View view, LessonItemModel obj, int pos, boolean practiceProblems) {
        Intent intent = new Intent(getActivity(), LessonActivity.class);
        intent.putExtra("lessonId", obj.getId());
        intent.putExtra("lessonTitle", obj.getTitle());
        intent.putExtra("lessonVideoId", obj.getVideoId());
        // Lessons that do have practice problems get no extra at all, so LessonActivity's own
        // default applies to them.
        if (!obj.getHasPracticeProblems()) {
            intent.putExtra("hasPracticeProblems", false);
        }
        startActivity(intent);
    }

    /**
     * Required by LearnAdapter.OnItemClickListener; this list has nothing to expand.
     */
    @Override
    public void expandLastOne() {}

    /**
     * Implemented by HomeActivity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
