/*
 * Runs one practice session for a lesson. It loads the lesson's practice problem documents from
 * Firestore and turns a shuffled subset into models, filling random values into each text. It then
 * shows the problems one at a time in a problem fragment. Each time the fragment reports a solved
 * problem, the activity records points and a solved count in the user's document, then opens the
 * next problem or a final summary that closes the screen. calculateAnswer passes its output
 * through the shared text, result and answer fields, and currentProblem ties progress, dialogs and
 * the problems list together.
 */
package com.nortaren.thephysicsmachine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.nmaltais.calcdialog.CalcDialog;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.fragment.PracticeProblemFragment;
import com.nortaren.thephysicsmachine.fragment.ToolsFragment;
import com.nortaren.thephysicsmachine.fragment.tool.ComponentFragment;
import com.nortaren.thephysicsmachine.fragment.tool.EquationSheetFragment;
import com.nortaren.thephysicsmachine.fragment.tool.KinematicsCalculatorFragment;
import com.nortaren.thephysicsmachine.fragment.tool.ThreeVariableFragment;
import com.nortaren.thephysicsmachine.fragment.tool.UnitChartFragment;
import com.nortaren.thephysicsmachine.model.PracticeProblemModel;
import com.nortaren.thephysicsmachine.service.BadgeService;
import com.nortaren.thephysicsmachine.service.ChallengeService;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Each implemented listener lets a hosted fragment or dialog call back into this activity: tool
 * choices, solved problems and calculator input.
 */
public class PracticeProblemsActivity extends AppCompatActivity
        implements UnitChartFragment.OnFragmentInteractionListener,
                   ToolsFragment.OnFragmentInteractionListener,
                   PracticeProblemFragment.OnFragmentInteractionListener,
                   CalcDialog.CalcDialogCallback,
                   KinematicsCalculatorFragment.OnFragmentInteractionListener {

    public static final String TAG = "PracticeProblemActivity";

    FirebaseFirestore database;
    ProgressBar progressBar;
    ProgressBar horizontalProgressBar;
    FrameLayout frameLayout;
    BillingClient billingClient;

    /**
     * Built once per session by shuffleDocuments and read by index; entry currentProblem is the
     * next problem to show after each solve.
     */
    List<PracticeProblemModel> problems = new ArrayList<>();
    /**
     * Ids of the lesson's documents that could not be made into a problem; shuffleDocuments
     * leaves them out of its next pass.
     */
    Set<String> failedProblems = new HashSet<>();

    /**
     * Scratch outputs of calculateAnswer for the document being built; shuffleDocuments copies
     * them into a model right after each call.
     */
    String answer;
    String text;
    double result;
    /**
     * Count of problems solved so far; after the increment in onFragmentInteraction it is also the
     * index of the next problem to show.
     */
    int currentProblem = 0;
    final CalcDialog calcDialog  = new CalcDialog();
    /**
     * Set when the activity instance is created, so the summary's elapsed time includes loading
     * the problems.
     */
    Long startTime = System.currentTimeMillis();
    FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Session length: replaced in onCreate by the stored preference, then capped by
     * shuffleDocuments to the number of usable documents.
     */
    int numProblems = 10;

    int points;
    /**
     * Sum of points earned in this session, shown only in the final summary.
     */
    int totalPoints = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate, so each return to the screen
        // updates the streak and rechecks badges.
        streakCheck();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_problems);

        SharedPreferences sharedPreferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
        // Falls back to 10 problems when no numQuestions value is stored.
        numProblems = sharedPreferences.getInt("numQuestions", 10);

        // Toolbar
        Toolbar tb = findViewById(R.id.practiceProblems_toolbar);
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Progressbar
        progressBar = findViewById(R.id.practiceProblems_progressBar);
        horizontalProgressBar = findViewById(R.id.practiceProblems_pb_horizontalProgressBar);

        // Firebase
        database = FirebaseFirestore.getInstance();

        if (getIntent() == null) {
            Log.e(TAG, "Intent is null");
        } else {
            Log.i(TAG, "lessonId => " + getIntent().getStringExtra("lessonId"));
        }

        // Grab documents and shuffle
        database.collection("lessons").document(getIntent().getStringExtra("lessonId")).collection("practice_problems")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The query reads lessons/{lessonId}/practice_problems. Problem 0 is shown
                        // only after the whole list is built; on a failed read nothing happens and
                        // the spinning progress bar stays visible.
                        if (task.isSuccessful()) {
                            shuffleDocuments(task);
                            openFragment(problems.get(0).getImg_icon(),
                                    problems.get(0).getText(),
                                    problems.get(0).getResult(),
                                    problems.get(0).getAnswer());
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Shuffles the lesson's documents and turns the first numProblems of them into models. A
     * lesson with fewer usable documents shortens the session to their number.
     * calculateAnswer must run before the setters, because it hands back text, result and answer
     * through fields.
     */
    private void shuffleDocuments(Task<QuerySnapshot> task) {

        List<QueryDocumentSnapshot> originalProblems = new ArrayList<>();
        for (QueryDocumentSnapshot document : task.getResult()) {
            if (!failedProblems.contains(document.getId())) {
                originalProblems.add(document);
            }
        }
        numProblems = Math.min(numProblems, originalProblems.size());

        try {
            Collections.shuffle(originalProblems);

            for (int i = 0; i < numProblems; i++) {
                PracticeProblemModel problem = new PracticeProblemModel();
                calculateAnswer(originalProblems.get(i));

                // The stored image is a PNG data URI; removing the prefix leaves only the base64
                // payload for the fragment.
                problem.setImg_icon((originalProblems.get(i).get("image")).toString()
                        .replace("data:image/png;base64,", ""));
                problem.setText(text);
                problem.setResult(result);
                // calculateAnswer writes answer only for documents that store one, so the reset
                // below keeps a computed problem from inheriting the previous document's stored
                // answer.
                problem.setAnswer(answer);

                // Reset answer for next iteration
                answer = null;

                problems.add(problem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in building the list restarts the whole pass with a fresh shuffle,
            // without the document that failed (the one after the problems built so far) and
            // without those problems.
            failedProblems.add(originalProblems.get(problems.size()).getId());
            problems.clear();
            shuffleDocuments(task);
        }
    }

    /**
     * Replaces whatever is on screen with a new problem fragment: each attached fragment is
     * removed in its own commit, then the new one is added to the frame layout in a separate
     * commit.
     */
    public void openFragment(String img_icon, String text, double result, String answer) {

        FragmentManager fm = getSupportFragmentManager();

        // Remove any fragments on screen
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                Fragment mFragment = getSupportFragmentManager().getFragments().get(i);
                if (mFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(mFragment).commit();
                }
            }
        }

        // Load fragment
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.practiceProblems_fl_fragmentFrameLayout, PracticeProblemFragment.newInstance(img_icon, text, result, answer));
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.practice_problems_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow ends the session with no summary; the calculator item opens the tools
        // picker, whose choice comes back through onFragmentInteraction(String).
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_calculator) {
            ToolsFragment.newInstance().show(getSupportFragmentManager(), "dialog");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills each {name} placeholder in the text with a random whole number from ranges[name]. It
     * then either takes the stored answer string or evaluates the equation with exp4j using those
     * numbers. Output goes into fields, not a return value.
     */
    public void calculateAnswer(QueryDocumentSnapshot doc) {

        String text = doc.getString("text");
        Log.i(TAG, "Beginning to calculate answer for question number " + doc.getId());
        Log.i(TAG, "Equation is " + doc.getString("equation"));

        Map<String, Double> variables = new HashMap<>();
        Set<String> keys = new HashSet<String>();
        // Maps each placeholder name to a two-element list [min, max]; a placeholder with no entry
        // throws, and shuffleDocuments catches it.
        HashMap<String, List<Long>> ranges = (HashMap) doc.get("ranges");

        while (text.contains("{")) {
            // Takes the name between the first { and the first }; replaceFirst below removes that
            // same placeholder, so the loop ends once none remain.
            String key = text.substring(text.indexOf("{") + 1, text.indexOf("}"));
            Long min = ranges.get(key).get(0);
            Long max = ranges.get(key).get(1);
            // Truncation makes min inclusive and max exclusive: min 2, max 5 gives 2 + (int)(r *
            // 3), so 2, 3 or 4. A repeated name draws again, and the variable keeps the last
            // value.
            Long result = (int) (Math.random() * (max - min)) + min;
            text = text.replaceFirst("\\{(.*?)\\}", String.valueOf(result));
            variables.put(key, Double.valueOf(String.valueOf(result)));
            keys.add(key);
        }

        // If answer is in the database, show that. If not, calculate it.
        if (doc.getString("answer") != null) {
            Log.i(TAG, "Answer is in the db");
            this.text = text;
            this.answer = doc.getString("answer");
        } else {
            // Each placeholder name becomes an exp4j variable bound to the number put into the
            // text, so the computed result matches what the user reads.
            Expression e = new ExpressionBuilder(doc.getString("equation"))
                    .variables(keys)
                    .build()
                    .setVariables(variables);
            this.result = e.evaluate();
            this.text = text;
            Log.i(TAG, "answer is " + result);
        }
    }

    /**
     * Called with the points for a solved problem. Updates the progress bar, persists points and
     * solved count, then shows either the next problem or the session summary.
     */
    @Override
    public void onFragmentInteraction(int earnedPoints) {

        // Increment progress bar
        horizontalProgressBar.setMax(numProblems);
        // Uses currentProblem + 1 before the increment, so after the first of 10 problems the bar
        // shows 1 of 10.
        horizontalProgressBar.setProgress(currentProblem + 1);

        currentProblem++;
        totalPoints += earnedPoints;

        // Update users points
        database.collection("users").document(auth.getCurrentUser().getDisplayName())
        .get()
        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // User documents are keyed by the signed-in user's display name. The read and the
                // merge write are separate steps.
                if (task.isSuccessful()) {
                    try {
                        // A missing points field makes the cast unbox null and throw
                        // NullPointerException; the catch then starts the total at earnedPoints.
                        long points = (long) task.getResult().get("points");
                        points += earnedPoints;
                        Map<String, Object> data = new HashMap<>();
                        data.put("points", points);
                        database.collection("users")
                                .document(auth.getCurrentUser().getDisplayName())
                                .set(data, SetOptions.merge());
                    } catch (NullPointerException e) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("points", (long) earnedPoints);
                        database.collection("users")
                                .document(auth.getCurrentUser().getDisplayName())
                                .set(data, SetOptions.merge());
                    }
                }
            }
        });

        // Update number of problems completed
        database.collection("users").document(auth.getCurrentUser().getDisplayName())
        .get()
        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    try {
                        // Same pattern as points: a missing practice_problems count makes the
                        // catch store 1.
                        long currentNumProblems = (long) task.getResult().get("practice_problems");
                        currentNumProblems++;
                        Map<String, Object> data = new HashMap<>();
                        data.put("practice_problems", currentNumProblems);
                        database.collection("users")
                                .document(auth.getCurrentUser().getDisplayName())
                                .set(data, SetOptions.merge());
                    } catch (NullPointerException e) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("practice_problems", 1L);
                        database.collection("users")
                                .document(auth.getCurrentUser().getDisplayName())
                                .set(data, SetOptions.merge());
                    }
                }
            }
        });

        ChallengeService challengeService = new ChallengeService(this, getLayoutInflater(), (ViewGroup) findViewById(R.id.custom_toast_container));


        // currentProblem was already incremented, so the dialog's Ok opens the following problem;
        // equality with numProblems means the last one is solved.
        if (currentProblem != numProblems) {
            // Tell the user the answer was correct, then load the next problem
            AlertDialog.Builder builder = new AlertDialog.Builder(PracticeProblemsActivity.this);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openFragment(problems.get(currentProblem).getImg_icon(),
                            problems.get(currentProblem).getText(),
                            problems.get(currentProblem).getResult(),
                            problems.get(currentProblem).getAnswer());
                }
            });
            builder.setTitle("Correct!");
            builder.setMessage("That's correct!\n(+" + earnedPoints + " points)");
            builder.create().show();

        } else {
            Long endTime = System.currentTimeMillis();

            // Show the summary of the finished session
            AlertDialog.Builder builder = new AlertDialog.Builder(PracticeProblemsActivity.this);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setTitle("Congratulations!");
            // Integer division truncates, so 95400 ms is reported as 95 seconds.
            builder.setMessage("You completed " + currentProblem + " practice problems in "
                    + ((endTime - startTime) / 1000)
                    + " seconds and you earned " + totalPoints + " points!");

            builder.create().show();
        }

        // Regardless, increment daily challenge
        challengeService.incrementChallenge("Practice problems");

        // Badges are rechecked after every solved problem, not only at the end of the session.
        BadgeService badgeService = new BadgeService(this, getLayoutInflater(), (ViewGroup) findViewById(R.id.custom_toast_container));
        badgeService.getAchievements(database, auth);
    }

    @Override
    public void onFragmentInteraction(String function) {
        // Maps the tool name chosen in ToolsFragment to its dialog; an unmatched name opens
        // nothing. The calculator reuses the single calcDialog instance.
        switch(function) {
            case "Kinematics":
                KinematicsCalculatorFragment.newInstance().show(getSupportFragmentManager(), "kinematics_dialog");
                break;
            case "Components":
                ComponentFragment.newInstance().show(getSupportFragmentManager(), "components_dialog");
                break;
            case "Newton's 2nd Law":
                ThreeVariableFragment.newInstance("Force", "Mass", "Acceleration").show(getSupportFragmentManager(), "newtons_dialog");
                break;
            case "Work":
                ThreeVariableFragment.newInstance("Work", "Force", "Displacement").show(getSupportFragmentManager(), "work_dialog");
                break;
            case "Power":
                ThreeVariableFragment.newInstance("Work", "Elapsed time", "Power").show(getSupportFragmentManager(), "power_dialog");
                break;
            case "Unit Chart":
                UnitChartFragment.newInstance().show(getSupportFragmentManager(), "unit_chart_dialog");
                break;
            case "Calculator":
                calcDialog.show(getSupportFragmentManager(), "calc_dialog");
                break;
            case "Equations":
                EquationSheetFragment.newInstance().show(getSupportFragmentManager(), "equations_dialog");
                break;
        }
    }

    /**
     * Updates the login streak by day-of-year numbers and years. The streak grows only when the
     * last login was the previous day, including Dec 31 before Jan 1; a second visit on the same
     * day keeps it. Any other gap sets it back to 1.
     */
    private void streakCheck() {

        database.collection("users").document(auth.getCurrentUser().getDisplayName())
        .get()
        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // A failed read leaves the streak as it is.
                if (!task.isSuccessful()) {
                    return;
                }

                try {
                    // Grab todays date number
                    Calendar calendarToday = Calendar.getInstance();
                    // Only day of year and year are compared, so the time of day of the last login
                    // does not matter.
                    int currentDayNumber = calendarToday.get(Calendar.DAY_OF_YEAR);

                    // Grab last login date number
                    Calendar calendarLastLogin = Calendar.getInstance();
                    // A missing last_login or document makes getTimestamp return null and toDate
                    // throw; missing streak fields throw on unboxing. Either way the catch writes
                    // a fresh record with both streaks at 1.
                    calendarLastLogin.setTime(task.getResult().getTimestamp("last_login").toDate());
                    int lastLoginDayNumber = calendarLastLogin.get(Calendar.DAY_OF_YEAR);

                    // Grab current streak
                    long currentStreak = (long) task.getResult().getLong("current_streak");

                    // Grab max streak
                    long maxStreak = (long) task.getResult().getLong("max_streak");

                    // Set new streak values
                    Map<String, Object> data = new HashMap<>();

                    // Grab yesterday, which on Jan 1 is Dec 31 of the previous year
                    Calendar calendarYesterday = Calendar.getInstance();
                    // The year check below keeps a login from one year and a day ago from
                    // counting. For example, day 100 of last year while today is day 101 shares
                    // the day number but not the year.
                    calendarYesterday.add(Calendar.DAY_OF_YEAR, -1);

                    // Continuous streak
                    if (lastLoginDayNumber == calendarYesterday.get(Calendar.DAY_OF_YEAR)
                            && calendarLastLogin.get(Calendar.YEAR) == calendarYesterday.get(Calendar.YEAR)) {
                        // Increment current streak
                        currentStreak++;
                        data.put("current_streak", currentStreak);

                        // If current streak is greater than maxStreak, record
                        // it as the new max
                        if (currentStreak > maxStreak) {
                            // Written only when beaten; otherwise the merge leaves the stored
                            // max_streak untouched.
                            data.put("max_streak", currentStreak);
                        }

                    } else if (lastLoginDayNumber != currentDayNumber
                            || calendarLastLogin.get(Calendar.YEAR) != calendarToday.get(Calendar.YEAR)) {
                        // Reset streak
                        data.put("current_streak", 1L);
                    }
                    // Refreshed in every branch, including same-day visits where no streak field
                    // is written.
                    data.put("last_login", Timestamp.from(calendarToday.toInstant()));

                    database.collection("users")
                            .document(auth.getCurrentUser().getDisplayName())
                            .set(data, SetOptions.merge());

                } catch (NullPointerException e) {
                    Map<String, Object> data = new HashMap<>();
                    Calendar calendar = Calendar.getInstance();
                    data.put("current_streak", 1L);
                    data.put("max_streak", 1L);
                    data.put("last_login", Timestamp.from(calendar.toInstant()));
                    database.collection("users")
                            .document(auth.getCurrentUser().getDisplayName())
                            .set(data, SetOptions.merge());
                }
            }
        });

        // Runs right after the read is issued, without waiting for the streak write to finish.
        BadgeService badgeService = new BadgeService(this, getLayoutInflater(), (ViewGroup) findViewById(R.id.custom_toast_container));
        badgeService.getAchievements(database, auth);
    }

    /**
     * Required by the implemented listener interfaces; these callbacks do nothing here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onValueEntered(BigDecimal bigDecimal) {

    }

    @Override
    public void clearBackStack() {

    }
}
