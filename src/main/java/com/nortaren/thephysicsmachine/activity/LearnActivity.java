/*
 * Loads every document of the Firestore "lessons" collection, turns each into a LessonItemModel
 * through toLessonItem and shows them in a RecyclerView through LearnAdapter. Once the list is on
 * screen, a second read of the signed-in user's completed_walkthroughs subcollection flags the
 * matching lessons as completed and redraws the list. Tapping a row opens LessonActivity with the
 * lesson's id, title and video id. The progress bar goes away when the first query finishes,
 * whether it succeeds or fails.
 */
package com.nortaren.thephysicsmachine.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.adapter.LearnAdapter;
import com.nortaren.thephysicsmachine.model.LessonItemModel;

import java.util.ArrayList;

/*  Displays all lesson items from firestore using recyclerview adapter*/
public class LearnActivity extends AppCompatActivity implements LearnAdapter.OnItemClickListener {

    public static final String TAG = "LearnActivity";
    FirebaseFirestore database = FirebaseFirestore.getInstance();

    RecyclerView.LayoutManager layoutManager;
    LinearLayoutManager verticalLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn);
        Toolbar toolbar = findViewById(R.id.learn_tb_actionBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //show back button

        // Runs before the query below so the database field holds the instance that the query
        // uses.
        initFirestore();

        final RecyclerView mainRecyclerView = findViewById(R.id.learn_rv_mainRecyclerView);
        // A LinearLayoutManager built without an orientation lays rows out vertically, with one
        // lesson per row.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        mainRecyclerView.setLayoutManager(layoutManager);

        final ProgressBar progressBar = findViewById(R.id.learn_pb_progressBar);

        // Both callbacks below share this list. The first callback fills it and the adapter holds
        // it. The completion read then flips flags on these same objects, so a notify is enough to
        // show the ticks.
        final ArrayList<LessonItemModel> lessons = new ArrayList<>();

        // The read is asynchronous, and onComplete is delivered on the main thread, which is why
        // views can be changed inside it.
        database.collection("lessons")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // Rows follow the order in which the query returns the documents.
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.i(TAG, document.getId() + " => " + document.getData());
                                //add new lesson item to array that corresponds to each document in firestore
                                lessons.add(toLessonItem(document));
                            }

                            //set adapter data to lessons array
                            LearnAdapter ladapter = new LearnAdapter(lessons, LearnActivity.this);
                            // The adapter is attached only after every document is parsed, so the
                            // list appears in one step.
                            mainRecyclerView.setAdapter(ladapter);

                            // WalkthroughActivity records each finished walkthrough under the
                            // lesson's title; those lessons show the completed tick.
                            database.collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getDisplayName())
                                    .collection("completed_walkthroughs").get()
                                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                        @Override
                                        public void onSuccess(QuerySnapshot completed) {
                                            // Every completed entry is checked against every
                                            // lesson by exact, case-sensitive title. For example,
                                            // an entry with id "Momentum" flags each lesson titled
                                            // "Momentum", duplicates included, while a lesson
                                            // titled "momentum" stays unflagged.
                                            for (QueryDocumentSnapshot walkthrough : completed) {
                                                for (LessonItemModel lesson : lessons) {
                                                    if (lesson.getTitle().equals(walkthrough.getId())) {
                                                        lesson.setCompleted(true);
                                                    }
                                                }
                                            }
                                            // The flags were changed in place, so the whole list
                                            // is rebound to show them.
                                            ladapter.notifyDataSetChanged();
                                        }
                                    });

                            // Hidden right after the adapter is set, without waiting for the
                            // completion read, so rows can appear before their ticks.
                            progressBar.setVisibility(View.GONE);

                        } else {
                            Log.w(TAG, "Error getting documents.", task.getException());
                            // INVISIBLE keeps the bar's layout space, whereas GONE in the success
                            // branch frees it.
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });

    }


    /**
     * Builds a lesson card from a "lessons" document, with its icon decoded; Home's lesson list
     * (LearnFragment) reads lessons through it too.
     */
    public static LessonItemModel toLessonItem(DocumentSnapshot document) {
        // Each of title, description, video_id, unit and lessonNumber must exist, since a missing
        // field gives null and toString then throws NullPointerException. Values of any type
        // become strings; for example, a stored number 4 for lessonNumber becomes "4".
        LessonItemModel temp = new LessonItemModel(
                document.get("title").toString(),  //title
                document.get("description").toString(), //description
                document.getId(), //id
                document.get("video_id").toString(), //videoId
                document.get("unit").toString(), //unit
                document.get("lessonNumber").toString()); //lessonNumber

        //decode base 64 image
        String base64 = document.get("icon").toString().replace("data:image/png;base64,", "");
        // The data-URI prefix is stripped first so the decoder gets only
        // the Base64 payload.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);

        // decodeByteArray returns null when the bytes are not a decodable image, so the model can
        // carry a null bitmap. A payload that is not valid Base64 makes the decode above throw
        // IllegalArgumentException.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        temp.setBitmap(bitmap);
        // Only a stored boolean true counts. A missing field, false, or a string such as "true"
        // all give false.
        temp.setHasPracticeProblems(Boolean.TRUE.equals(document.get("hasPracticeProblems")));
        return temp;
    }


    /**
     * Open item in the app when clicked
     */
    @Override
    public void onItemClick(View view, LessonItemModel obj, int pos, boolean practiceProblems) {
        Intent intent = new Intent(this, LessonActivity.class);

        /* Pass data to LessonActivity*/
        intent.putExtra("lessonId", obj.getId());
        intent.putExtra("lessonTitle", obj.getTitle());
        intent.putExtra("lessonVideoId", obj.getVideoId());
        // The extra is written only for false. LessonActivity reads it with a default of true, so
        // leaving it out keeps the practice card visible.
        if (!practiceProblems) {
            intent.putExtra("hasPracticeProblems", false); //when false, don't show practice problems button
        }
        startActivity(intent);

    }

    @Override
    public void expandLastOne() {}

    /** Initialize database reference */
    private void initFirestore() {
        database = FirebaseFirestore.getInstance();

    }
}
