/*
 * Shows a lesson's walkthrough, a chain of HTML pages read from the lesson's "walkthrough"
 * subcollection in Firestore, one page at a time in a WebView. Each page document names its
 * neighbours by id in "next" and "previous", with "begin" and "end" marking the two ends. All
 * pages are kept in a list and the shown page in a field, so the Next and Back handlers walk the
 * chain by looking ids up in that list. Reaching "end" opens a dialog whose Okay button records
 * the completion under the user's display name, grants 25 points the first time, updates badges
 * and challenges and may ask for a Play review before leaving. Each resume also updates the daily
 * login streak.
 */
package com.nortaren.thephysicsmachine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.service.BadgeService;
import com.nortaren.thephysicsmachine.service.ChallengeService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalkthroughActivity extends AppCompatActivity {
    /**
     * The page now on screen; it stays null until the first page loads, and both click handlers
     * read it.
     */
    QueryDocumentSnapshot currentDocument;
    /**
     * Every page of the walkthrough, in the order the query returned them; navigation searches
     * this list by document id rather than relying on that order.
     */
    final List<QueryDocumentSnapshot> documents = new ArrayList<>();
    FirebaseFirestore database = FirebaseFirestore.getInstance();
    FirebaseAuth auth = FirebaseAuth.getInstance();
    private FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
    WebView webView;
    Button nextButton;
    Button backButton;
    ProgressBar progressBar;
    /**
     * Created in onCreate and used only when the walkthrough is finished, to ask for an in-app
     * review.
     */
    ReviewManager reviewManager;

    public static final String TAG = "WalkthroughActivity";

    @Override
    protected void onResume() {
        // Runs after onCreate on the first start and again whenever the user returns, so the
        // streak update happens on each visit.
        super.onResume();

        // Called when the user comes back to the activity
        streakCheck();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        reviewManager = ReviewManagerFactory.create(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.walkthrough_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        database = FirebaseFirestore.getInstance();
        webView = findViewById(R.id.walkthrough_wv_webview);

        final WebView webView = findViewById(R.id.walkthrough_wv_webview);

        nextButton = findViewById(R.id.walkthrough_b_next);
        backButton = findViewById(R.id.walkthrough_b_back);

        progressBar = findViewById(R.id.walkthrough_pb_progressBar);
        // The buttons stay hidden until the first page is shown, because their handlers
        // dereference currentDocument, which is still null before then.
        nextButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);

        if (getIntent() == null)
            Log.e(TAG, "Intent is null");
        else {
            // The caller passes "lessonId" to pick the Firestore lesson, and "lessonTitle" for
            // dialog text, analytics and the completion record.
            String lessonId = getIntent().getStringExtra("lessonId");

            Log.i(TAG, "lessonId => " + lessonId);
        }

        // Load walkthrough data
        database.collection("lessons")
                .document(getIntent().getStringExtra("lessonId"))
                .collection("walkthrough")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // A failed query leaves the spinner showing and both buttons hidden.
                        if (task.isSuccessful()) {
                            for (final QueryDocumentSnapshot document : task.getResult()) {

                                // Each page is stored, not only the first, so later Next and Back
                                // clicks can find their targets without another query.
                                documents.add(document);

                                Log.i(TAG, document.getId() + " => " + document.get("next"));

                                // The page whose "previous" is the "begin" marker is the start of
                                // the chain and is the one displayed first.
                                if (document.getString("previous").equals("begin")) {
                                    Log.i(TAG, "First document => " + document.getId() + ". Loading HTML....");

                                    // These WebView settings are applied once, when the first page
                                    // is found, and stay in effect for the pages loaded later by
                                    // the click handlers.
                                    webView.getSettings().setLoadsImagesAutomatically(true);
                                    webView.getSettings().setDomStorageEnabled(true);
                                    webView.getSettings().setAppCacheEnabled(true);
                                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                                    Log.i(TAG, document.get("contents").toString());

                                    // The first page is loaded like the later pages, as plain
                                    // "UTF-8" text, so "%", "#" and non-ASCII characters show as
                                    // written.
                                    webView.loadDataWithBaseURL(null, document.get("contents").toString().replaceAll("&#39;", "\'"), "text/html", "UTF-8", null);
                                    // Gives the Next and Back handlers their starting point in the
                                    // chain.
                                    setCurrentDocument(document);

                                    // Revealing the buttons only at this point is what keeps
                                    // clicks from arriving before currentDocument is set.
                                    nextButton.setVisibility(View.VISIBLE);
                                    backButton.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }


                            }
                        }
                    }
                });


    }

    public void setCurrentDocument(QueryDocumentSnapshot currentDocument) {
        this.currentDocument = currentDocument;
    }

    /**
     * Moves forward one page by following the current page's "next" id, or opens the completion
     * dialog when that id is the "end" marker.
     */
    public void onNextClicked(View source) {

        String nextId = currentDocument.getString("next");

        if (nextId.equals("end")) {
            // The last document has been reached
            // So display the finish alert

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Congratulations");
            alert.setMessage("You have completed the " + getIntent().getStringExtra("lessonTitle") + " walkthrough!");
            alert.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Both services are handed the shared toast container view from the layout,
                    // which they use to show their messages.
                    BadgeService badgeService = new BadgeService(WalkthroughActivity.this, getLayoutInflater(), findViewById(R.id.custom_toast_container));
                    ChallengeService challengeService = new ChallengeService(WalkthroughActivity.this, getLayoutInflater(), findViewById(R.id.custom_toast_container));
                    badgeService.getAchievements(database, auth);
                    challengeService.incrementChallenge("Walkthroughs");
                    final HashMap<String, Object> data = new HashMap<>();

                    // Reads the completion record named by the lesson title first, because whether
                    // it already has "completed_date" decides if points are granted.
                    database.collection("users")
                            .document(auth.getCurrentUser().getDisplayName())
                            .collection("completed_walkthroughs")
                            .document(getIntent().getStringExtra("lessonTitle"))
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(Task<DocumentSnapshot> task) {
                                    if (task.isSuccessful()) {

                                        // Logs a "walkthrough" view-item event for each successful
                                        // completion, not only the first.
                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "walkthrough");
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getIntent().getStringExtra("lessonTitle"));
                                        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

                                        // Put into the map on every completion, so a repeat
                                        // completion refreshes this time and leaves the original
                                        // completion date alone.
                                        data.put("recent_completion", Timestamp.now());

                                        // Check that the user has completed the walkthrough for the first time
                                        if (!task.getResult().contains("completed_date")) {
                                            // Add the completed date as a field
                                            data.put("completed_date", Timestamp.now());

                                            // Increase points
                                            database.collection("users")
                                                    .document(auth.getCurrentUser().getDisplayName())
                                                    .get()
                                                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                        @Override
                                                        public void onComplete(Task<DocumentSnapshot> task) {
                                                            if (task.isSuccessful()) {

                                                                // For example, stored points of 100 become 125; the
                                                                // new total is written back with merge so the user's
                                                                // other fields stay as they are.
                                                                try {
                                                                    Long points = ((long) task.getResult().get("points"));
                                                                    points = points + 25;

                                                                    HashMap<String, Object> update = new HashMap<>();
                                                                    update.put("points", points);

                                                                    database.collection("users").document(auth.getCurrentUser().getDisplayName()).set(update, SetOptions.merge());

                                                                } catch (NullPointerException e) {
                                                                    // Reached when the user document has no "points"
                                                                    // field: get returns null and unboxing it throws, so
                                                                    // the total simply starts at 25.
                                                                    HashMap<String, Object> update = new HashMap<>();
                                                                    update.put("points", 25L);
                                                                    database.collection("users").document(auth.getCurrentUser().getDisplayName()).set(update, SetOptions.merge());
                                                                }

                                                                // The toast appears once the points read succeeds,
                                                                // whichever branch wrote the new total.
                                                                Toast.makeText(WalkthroughActivity.this, "+25 points (Completed \"" + getIntent().getStringExtra("lessonTitle") + "\" walkthrough)", Toast.LENGTH_SHORT).show();

                                                            }

                                                        }
                                                    });
                                        }

                                        // Written with merge inside the read's callback, after the
                                        // first-time check has added "completed_date" or not, so
                                        // an existing completion date is kept; it runs alongside
                                        // the points read rather than after it.
                                        database.collection("users")
                                                .document(auth.getCurrentUser().getDisplayName())
                                                .collection("completed_walkthroughs")
                                                .document(getIntent().getStringExtra("lessonTitle"))
                                                .set(data, SetOptions.merge());
                                    }
                                }
                            });

                    try {
                        // The "review" flag defaults to true, so the prompt is offered until one
                        // review flow has finished and cleared it.
                        SharedPreferences preferences = getSharedPreferences("preference", MODE_PRIVATE);
                        if (preferences.getBoolean("review", true)) {
                            reviewManager.requestReviewFlow().addOnCompleteListener(request -> {
                                if (request.isSuccessful()) {
                                    ReviewInfo reviewInfo = request.getResult();
                                    // Whatever the outcome of the review flow, the flag is cleared
                                    // and the screen closes only after the flow completes.
                                    reviewManager.launchReviewFlow(WalkthroughActivity.this, reviewInfo).addOnCompleteListener(flow -> {
                                        getApplicationContext().getSharedPreferences("preference", MODE_PRIVATE).edit().putBoolean("review", false).apply();
                                        onBackPressed();
                                    });
                                }
                                else {
                                    // If the review request fails, the flag stays true, so the
                                    // prompt is tried again on a later completion.
                                    Log.i(TAG, request.getException().getMessage());
                                    onBackPressed();
                                }
                            });
                        }
                        else onBackPressed();
                    } catch (Exception e) {
                        // Any exception in the review path still closes the screen, so the user is
                        // never left on the finished walkthrough after pressing Okay.
                        onBackPressed();
                    }

                }
            });

            // Dismisses the dialog and keeps the last page on screen with nothing recorded;
            // pressing Next again reopens the dialog.
            alert.setNeutralButton("Continue studying", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            alert.show();
        }
        else {
            // Linear search by document id; if no stored page has the "next" id, currentDocument
            // and the WebView stay unchanged.
            for (QueryDocumentSnapshot snapshot : documents) {
                if (snapshot.getId().equals(nextId)) {
                    currentDocument = snapshot;
                    // The entity "&#39;" is turned back into an apostrophe before loading, the
                    // same as for the first page.
                    webView.loadDataWithBaseURL(null, snapshot.get("contents").toString().replaceAll("&#39;", "\'"), "text/html", "UTF-8", null);
                }
            }
        }


    }

    /**
     * Mirror of onNextClicked: follows "previous", and on the first page, whose "previous" is
     * "begin", leaves the activity instead.
     */
    public void onBackClicked(View source) {
        String previousId = currentDocument.getString("previous");

        if (previousId.equals("begin")) {
            // Pop context
            onBackPressed();
        } else {
            // As with Next, an id that matches no stored page leaves the current page in place.
            for (QueryDocumentSnapshot snapshot : documents) {
                if (snapshot.getId().equals(previousId)) {
                    currentDocument = snapshot;
                    webView.loadDataWithBaseURL(null, snapshot.get("contents").toString().replaceAll("&#39;", "\'"), "text/html", "UTF-8", null);
                }
            }
        }
    }

    /**
     * Update the user's login streak and check for new badges
     */
    private void streakCheck() {
        database.collection("users")
                .document(auth.getCurrentUser().getDisplayName())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // A failed read leaves the streak as it is.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Any missing field (no "last_login", "current_streak" or "max_streak")
                        // raises NullPointerException here, and the catch below starts a fresh
                        // record.
                        try{
                            Calendar now = Calendar.getInstance();

                            int today = now.get(Calendar.DAY_OF_YEAR);

                            final Calendar lastSessionCalendar = Calendar.getInstance();
                            // Converts the stored Firestore timestamp to a Calendar in the
                            // device's time zone, so day numbers are compared in local time.
                            lastSessionCalendar.setTime((task.getResult().getTimestamp("last_login").toDate()));

                            int lastSession = lastSessionCalendar.get(Calendar.DAY_OF_YEAR);

                            // getLong returns a boxed value; assigning it to a primitive long
                            // unboxes it, which is where a missing field throws.
                            long currentStreak = task.getResult().getLong("current_streak");
                            long maxStreak = task.getResult().getLong("max_streak");

                            Map<String, Object> update = new HashMap<>();

                            // Days are compared by day number and year, so a last login on 31
                            // December followed by a login on 1 January is consecutive, and the
                            // same day number from a different year is not today.
                            final Calendar yesterday = Calendar.getInstance();
                            yesterday.add(Calendar.DAY_OF_YEAR, -1);
                            // Example: last login yesterday with current_streak 4 and max_streak 4
                            // gives current_streak 5, and since 5 > 4, max_streak is also set to
                            // 5.
                            if (lastSession == yesterday.get(Calendar.DAY_OF_YEAR)
                                    && lastSessionCalendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)) {
                                currentStreak = currentStreak + 1;
                                update.put("current_streak", currentStreak);

                                if (currentStreak > maxStreak) {
                                    update.put("max_streak", currentStreak);
                                }
                            }
                            else if (lastSession != today
                                    || lastSessionCalendar.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
                                // A gap of more than a day resets the streak to 1; a second login
                                // on the same day falls through both branches and changes only
                                // last_login.
                                update.put("current_streak", 1L);
                            }

                            // last_login is written in every case, so the next comparison is
                            // measured from this visit.
                            update.put("last_login", java.sql.Timestamp.from(now.toInstant()));
                            database.collection("users").document(auth.getCurrentUser().getDisplayName()).set(update, SetOptions.merge());
                        }
                        catch (NullPointerException e) {
                            // Fallback for users without streak fields: current and maximum both
                            // become 1, and the merge keeps the document's other fields.
                            Map<String, Object> update = new HashMap<>();
                            Calendar now = Calendar.getInstance();

                            update.put("current_streak", 1L);
                            update.put("max_streak", 1L);
                            update.put("last_login", java.sql.Timestamp.from(now.toInstant()));
                            database.collection("users").document(auth.getCurrentUser().getDisplayName()).set(update, SetOptions.merge());
                        }
                    }
                });


        // Runs right after the streak read is started, not after its callback, so the badge check
        // may see the streak from before this update.
        BadgeService badgeService = new BadgeService(WalkthroughActivity.this, getLayoutInflater(), findViewById(R.id.custom_toast_container));
        badgeService.getAchievements(database, auth);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow, enabled in onCreate, simply finishes the activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
