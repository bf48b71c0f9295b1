/*
 * Shows one lesson: a YouTube player for the video id passed in the intent, plus entry points to
 * WalkthroughActivity, PracticeProblemsActivity and a practice settings dialog. The orientation at
 * creation picks the layout, and in landscape the player goes full screen with the system bars
 * hidden. A tracker records the player's second and state, so onSaveInstanceState can store them
 * and the player's onReady can restore them when the activity is created again. Each onResume
 * updates the user's daily login streak in Firestore and starts the badge check.
 */
package com.nortaren.thephysicsmachine.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.fragment.ProblemsSettingsFragment;
import com.nortaren.thephysicsmachine.service.BadgeService;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LessonActivity extends AppCompatActivity {

    FirebaseFirestore database = FirebaseFirestore.getInstance();
    FirebaseAuth auth = FirebaseAuth.getInstance();

    public static final String TAG = "LessonActivity";

    Button ppSettings;
    /**
     * Set when the player is ready. It is replaced by a lessonVideoId returned through
     * onActivityResult.
     */
    String videoId;
    /**
     * Created only when the lesson has a video. onSaveInstanceState reads it under the same
     * condition, since it is null otherwise.
     */
    YouTubePlayerTracker youTubePlayerTracker;
    YouTubePlayerView youTubePlayerView;


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the walkthrough or practice screens, so
        // it can run several times a day. The same-day case in streakCheck leaves the streak as it
        // is.
        streakCheck();
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, and whether a toolbar and settings button exist at all, depend on the
        // orientation at creation time.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_lesson);
            youTubePlayerView = findViewById(R.id.lesson_ytpv_youtubePlayerView);
            Toolbar toolbar = findViewById(R.id.lesson_tb_toolbar);
            // The title is put on the toolbar before the toolbar becomes the action bar.
            toolbar.setTitle(getIntent().getStringExtra("lessonTitle"));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ppSettings = findViewById(R.id.lesson_b_practicepSettings);
            ppSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogFragment ppSettingsDialog = ProblemsSettingsFragment.newInstance();
                    ppSettingsDialog.show(getSupportFragmentManager(), null);
                }
            });
        }

        /* Landscape orientation init*/
        else {
            setContentView(R.layout.activity_lesson_landscape);
            youTubePlayerView = findViewById(R.id.lesson_ytpv_youtubePlayerView);
            // These flags hide the status and navigation bars and let the layout extend under
            // them. Sticky immersive mode lets a swipe show the bars briefly before they hide
            // again.
            youTubePlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            youTubePlayerView.toggleFullScreen();

        }

        //don't show video card view when video id is empty
        if (!getIntent().getStringExtra("lessonVideoId").equals("")) {
            // lessonVideoId must be present in the intent, and an empty string means the lesson
            // has no video. Adding the view as an observer ties the player to this activity's
            // lifecycle events.
            getLifecycle().addObserver(youTubePlayerView);

            // Added as a listener so it keeps the latest playback second and player state.
            youTubePlayerTracker = new YouTubePlayerTracker();
            youTubePlayerView.addYouTubePlayerListener(youTubePlayerTracker);

            youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                    videoId = getIntent().getStringExtra("lessonVideoId");
                    // For example, state "PLAYING" saved at second 42.5 makes loadVideo resume
                    // playback from 42.5. Any other saved state cues the video at that second
                    // without playing, and a fresh start cues it at 0.
                    if (savedInstanceState != null) {
                        if (savedInstanceState.getString("state").equals("PLAYING")) {
                            youTubePlayer.loadVideo(videoId, savedInstanceState.getFloat("currentSecond"));
                        } else {
                            youTubePlayer.cueVideo(videoId, savedInstanceState.getFloat("currentSecond"));
                        }
                    } else {
                        youTubePlayer.cueVideo(videoId, 0);
                    }
                }
            });

            youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
                @Override
                public void onYouTubePlayerEnterFullScreen() {
                    // Entering full screen locks the screen to landscape and leaving it locks it
                    // to portrait, so the requested orientation follows the player.
                    LessonActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                @Override
                public void onYouTubePlayerExitFullScreen() {
                    LessonActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
        } else {
            findViewById(R.id.lesson_cv_videoCardView).setVisibility(View.GONE); //remove video view
        }

        //don't show practice problems when false
        if (!getIntent().getBooleanExtra("hasPracticeProblems", true)) {
            findViewById(R.id.lesson_cv_practiceProblems).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both launches below use request code 1, so a RESULT_OK from either screen that carries
        // lessonVideoId replaces videoId. In that case data must be non-null.
        if (requestCode == 1 ) {
            if (resultCode == Activity.RESULT_OK) {
                //videoId gets returned from the launched activity
                videoId = data.getStringExtra("lessonVideoId");
            }
        }
    }
    //to walk through
    public void toWalkThrough(View view) {
        // Takes a View so it can act as a click handler. It forwards the title, video id and
        // lesson id from this activity's own intent.
        Intent toWalkthrough = new Intent(this, WalkthroughActivity.class);
        toWalkthrough.putExtra("lessonTitle", getIntent().getStringExtra("lessonTitle"));//get title
        toWalkthrough.putExtra("lessonVideoId", getIntent().getStringExtra("lessonVideoId"));//get video id
        toWalkthrough.putExtra("lessonId", getIntent().getStringExtra("lessonId")); //point users to correct lesson
        startActivityForResult(toWalkthrough, 1);
    }

    //practice problems
    public void toPracticeProblems(View view) {
        Intent toPractice = new Intent(this, PracticeProblemsActivity.class);
        toPractice.putExtra("lessonTitle", getIntent().getStringExtra("lessonTitle"));//get title
        toPractice.putExtra("lessonId", getIntent().getStringExtra("lessonId")); //point users to correct lesson
        // Unlike the walkthrough, no video id is passed here.
        startActivityForResult(toPractice, 1);
    }

    public void openPracticeProblemsSettings(View view) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //check lesson has video
        if (!getIntent().getStringExtra("lessonVideoId").equals("")) {
            // Stored only when the lesson has a video, the same condition under which the tracker
            // was created. The state string is the player state name that onReady compares with
            // "PLAYING".
            outState.putFloat("currentSecond", youTubePlayerTracker.getCurrentSecond());
            outState.putString("state", youTubePlayerTracker.getState().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // youTubePlayerView is assigned in both orientation branches of onCreate, so it is set by
        // the time it is released here.
        youTubePlayerView.release();
    }

    /**
     * Reads the user document keyed by display name and builds a merge update of current_streak,
     * max_streak and last_login. A NullPointerException from missing streak fields leads to the
     * reset in the catch.
     */
    private void streakCheck() {
        //add streak info
        database.collection("users").document(auth.getCurrentUser().getDisplayName()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        //task ran
                        // A failed read leaves the streak as it is.
                        if (!task.isSuccessful()) {
                            return;
                        }

                            try{
                            // c is now and yesterday is now minus one day. Comparing day of year
                            // together with year keeps different years apart; for example, day 40
                            // of two different years does not match.
                            Calendar c = Calendar.getInstance();
                            Calendar yesterday = Calendar.getInstance();
                            yesterday.add(Calendar.DAY_OF_YEAR, -1);
                            Calendar last = Calendar.getInstance();
                            // A missing last_login gives null here, and a missing count fails on
                            // unboxing below. Both throw NullPointerException and land in the
                            // catch.
                            last.setTime(task.getResult().getTimestamp("last_login").toDate());
                            int lastLogin = last.get(Calendar.DAY_OF_YEAR);
                            long currentStreak = task.getResult().getLong("current_streak");
                            long maxStreak = task.getResult().getLong("max_streak");

                            Map<String,Object> streaks = new HashMap<>();

                            // For example, a last login on day 44 with today as day 45 of the same
                            // year turns current 4 and max 4 into current 5 and max 5. With max 7,
                            // only current_streak changes.
                            if(lastLogin == yesterday.get(Calendar.DAY_OF_YEAR)
                                    && last.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)){ //if last loged in yesterday

                                currentStreak++; //increment current day
                                streaks.put("current_streak", currentStreak);
                                //new max streak
                                if (currentStreak > maxStreak) {
                                    streaks.put("max_streak", currentStreak);
                                }

                            }
                            else if (lastLogin != c.get(Calendar.DAY_OF_YEAR)
                                    || last.get(Calendar.YEAR) != c.get(Calendar.YEAR)) //if not still on 1 day long streak
                            {
                                // A last login before yesterday writes 1; a second visit on the same
                                // day keeps the streak. max_streak is left unchanged.
                                streaks.put("current_streak", 1L); //LONG!!!!

                            }

                            // Written in every branch, so a second visit on the same day only
                            // moves last_login forward. It is a java.sql.Timestamp made from the
                            // current instant.
                            streaks.put("last_login", Timestamp.from(c.toInstant()));

                            // A merge write changes only the keys in streaks and leaves the user's
                            // other fields as they are.
                            database.collection("users")
                                    .document(auth.getCurrentUser().getDisplayName())
                                    .set(streaks, SetOptions.merge());

                        }
                        catch (NullPointerException e){

                            // Reached when the document lacks the streak fields, as for a user
                            // with no streak yet, so the streak and the max both start at 1.
                            Map<String,Object> streaks = new HashMap<>();
                            Calendar c = Calendar.getInstance();
                            streaks.put("current_streak", 1L); //1 day streak
                            streaks.put("max_streak", 1L);
                            streaks.put("last_login", Timestamp.from(c.toInstant()));

                            database.collection("users")
                                    .document(auth.getCurrentUser().getDisplayName())
                                    .set(streaks, SetOptions.merge());


                        }


                    }
                });




        // CHECK FOR ALL ACHIEVEMENTS
        BadgeService badgeService = new BadgeService(LessonActivity.this, getLayoutInflater(), (ViewGroup) findViewById(R.id.custom_toast_container));
        // Starts as soon as the streak read is issued, not after that read or its write finishes.
        // Any toasts go into custom_toast_container.
        badgeService.getAchievements(database, auth);

    }
}
