/*
 * Exercises the practice-problem session and its parts: answering a lesson's problems for points
 * with a closing summary, drawing variable values and evaluating an equation, updating the login
 * streak when the screen opens, dropping problems that lack an image, and opening each calculator
 * tool from the menu. Most tests sign in the seeded user first and start the activity with a
 * lessonId extra. Firestore is read back through helpers that call idle() before taking a task's
 * result. Several tests read the activity's fields (text, result, answer, problems, numProblems)
 * directly rather than through the screen.
 */
package com.nortaren.thephysicsmachine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.model.PracticeProblemModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class PracticeProblemsActivityTest extends AppTest {

    /**
     * Opens a session for lesson1, the lesson whose problems several tests rely on; the activity
     * takes the lesson from the lessonId extra.
     */
    private static PracticeProblemsActivity practice() {
        return start(PracticeProblemsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PracticeProblemsActivity.class).putExtra("lessonId", "lesson1"));
    }

    /**
     * The read task's result is taken only after idle(), as with every Firestore read in these
     * tests.
     */
    private static DocumentSnapshot ada() {
        Task<DocumentSnapshot> read = FirebaseFirestore.getInstance().collection("users").document("Ada").get();
        idle();
        return read.getResult();
    }

    /**
     * Reads the newest alert's message, then presses its positive button and idles, so whatever
     * that button leads to (the next problem or finishing) has run before the caller asserts.
     */
    private static String dialogOk() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    @Test
    public void lessonSessionEarnsPointsTellsWrongAnswersAndEndsWithSummary() throws Exception {
        signInAda();
        LessonActivity lesson = start(LessonActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LessonActivity.class).putExtra("lessonId", "lesson1").putExtra("lessonVideoId", ""));
        // The settings button opens a DialogFragment as the lesson screen's first fragment; the
        // three-problem option is chosen there before the session is started.
        lesson.findViewById(R.id.lesson_b_practicepSettings).performClick();
        idle();
        ((DialogFragment) lesson.getSupportFragmentManager().getFragments().get(0)).getDialog()
                .findViewById(R.id.problemsSettings_rb_three).performClick();
        idle();
        lesson.findViewById(R.id.lesson_b_practiceProblems).performClick();
        PracticeProblemsActivity practice = (PracticeProblemsActivity) startNext(lesson);
        // Each round first submits -1, which must be refused, then the expected answer taken from
        // the current problem fragment's arguments: the stored answer string if present, else the
        // computed result printed as a double.
        for (int n = 0; n < 3; n++) {
            EditText answer = practice.findViewById(R.id.practiceProblem_et_answer);
            answer.setText("-1");
            practice.findViewById(R.id.practiceProblem_b_submit).performClick();
            assertEquals("Not quite, try again", ShadowToast.getTextOfLatestToast());
            Bundle args = practice.getSupportFragmentManager()
                    .findFragmentById(R.id.practiceProblems_fl_fragmentFrameLayout).getArguments();
            String stored = args.getString("answer");
            answer.setText(stored != null ? stored : String.valueOf(args.getDouble("result")));
            practice.findViewById(R.id.practiceProblem_b_submit).performClick();
            idle();
            // The first two correct answers each show a dialog worth 10 points; the third is
            // followed by the session summary checked below instead.
            if (n < 2) {
                assertEquals("That's correct!\n(+10 points)", dialogOk());
            }
        }
        // Three problems at 10 points each give 30; the number of seconds varies from run to run,
        // so only its digits are matched.
        assertTrue(dialogOk().matches("You completed 3 practice problems in \\d+ seconds and you earned 30 points!"));
        assertTrue(practice.isFinishing());
        // The stored totals move from 340 to 370 points and from 34 to 37 solved problems, one per
        // problem in the session.
        assertEquals(370L, (long) ada().getLong("points"));
        assertEquals(37L, (long) ada().getLong("practice_problems"));
    }

    @Test
    public void calculateAnswerDrawsMinToBelowMaxThenEvaluatesOrTakesStoredAnswer() {
        // Lesson t gets one problem evaluated from an equation over variable ranges and one with a
        // stored answer; the test takes a as the first query result and b as the second.
        CollectionReference problems = FirebaseFirestore.getInstance().collection("lessons").document("t")
                .collection("practice_problems");
        problems.document("a").set(Map.of("text", "{x} m in {t} s", "equation", "x/t",
                "ranges", Map.of("x", List.of(2, 5), "t", List.of(4, 5))));
        problems.document("b").set(Map.of("text", "{h}?", "answer", "9.8", "ranges", Map.of("h", List.of(1, 2))));
        Task<QuerySnapshot> read = problems.get();
        signInAda();
        PracticeProblemsActivity practice = practice();
        Iterator<QueryDocumentSnapshot> docs = read.getResult().iterator();
        QueryDocumentSnapshot equation = docs.next();
        Set<String> texts = new TreeSet<>();
        // Each range draws from its minimum up to but not including its maximum, so x is 2, 3 or 4
        // and t is always 4, and result is the text's first digit over 4, e.g. "3 m in 4 s" gives
        // 0.75; 200 draws make it near certain that all three values of x appear.
        for (int i = 0; i < 200; i++) {
            practice.calculateAnswer(equation);
            texts.add(practice.text);
            assertEquals((practice.text.charAt(0) - '0') / 4.0, practice.result, 1e-9);
        }
        assertEquals("[2 m in 4 s, 3 m in 4 s, 4 m in 4 s]", texts.toString());
        // With a stored answer the placeholder is still filled (h from [1, 2) is 1), and answer
        // holds the stored string rather than an evaluated result.
        practice.calculateAnswer(docs.next());
        assertEquals("1?", practice.text);
        assertEquals("9.8", practice.answer);
    }

    /** The last case is yesterday's day number a year earlier, which is no streak. */
    @Test
    public void streakGrowsAfterYesterdayStaysTodayElseRestarts() {
        signInAda();
        // Each row pairs the expected current and max streak with the daysAgo entry at the same
        // index: today keeps 7, yesterday grows to 8, two days ago restarts at 1 with max 7, a
        // user without streak fields starts at 1 and 1, and yesterday a year back restarts at 1.
        long[][] streaks = {{7, 7}, {8, 8}, {1, 7}, {1, 1}, {1, 7}};
        int[] daysAgo = {0, 1, 2, 3, 1};
        for (int i = 0; i < 5; i++) {
            Calendar last = Calendar.getInstance();
            last.add(Calendar.DATE, -daysAgo[i]);
            // Integer division makes -i / 4 zero for the first four cases and -1 only for the
            // last.
            last.add(Calendar.YEAR, -i / 4);
            // Case 3 writes points alone, so the screen must handle a user with no current_streak,
            // max_streak or last_login.
            FirebaseFirestore.getInstance().collection("users").document("Ada").set(i == 3 ? Map.of("points", 0)
                    : Map.of("points", 0, "current_streak", 7, "max_streak", 7, "last_login", last.getTime()));
            practice();
            assertEquals(streaks[i][0], (long) ada().getLong("current_streak"));
            assertEquals(streaks[i][1], (long) ada().getLong("max_streak"));
            // Opening the screen must also store a last_login later than the one just written.
            assertTrue(ada().getTimestamp("last_login").toDate().after(last.getTime()));
        }
    }

    /** One of three problems lacks its image: the session holds the two others once each, not a crash. */
    @Test
    public void lessonWithFewerUsableProblemsGivesAShorterSession() {
        // Only problem c lacks the image key; a and b carry an empty image value.
        CollectionReference problems = FirebaseFirestore.getInstance().collection("lessons").document("t")
                .collection("practice_problems");
        problems.document("a").set(Map.of("text", "a", "answer", "1", "image", ""));
        problems.document("b").set(Map.of("text", "b", "answer", "2", "image", ""));
        problems.document("c").set(Map.of("text", "c", "answer", "3"));
        signInAda();
        PracticeProblemsActivity practice = start(PracticeProblemsActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), PracticeProblemsActivity.class).putExtra("lessonId", "t"));
        Set<String> texts = new TreeSet<>();
        for (PracticeProblemModel problem : practice.problems) {
            texts.add(problem.getText());
        }
        assertEquals("[a, b]", texts.toString());
        // The problem list and the session length both shrink to the two usable problems.
        assertEquals(2, practice.problems.size());
        assertEquals(2, practice.numProblems);
    }

    @Test
    public void calculatorMenuOpensEachToolAsDialog() {
        signInAda();
        PracticeProblemsActivity practice = practice();
        FragmentManager fm = practice.getSupportFragmentManager();
        // Tags follow the order of the tools list: item i must open a dialog tagged tags[i]
        // followed by _dialog.
        String[] tags = {"kinematics", "components", "work", "power", "newtons", "unit_chart", "calc", "equations"};
        for (int i = 0; i < tags.length; i++) {
            // The menu is opened again each round because picking a tool closes the tools dialog,
            // as asserted below.
            shadowOf(practice).clickMenuItem(R.id.action_calculator);
            idle();
            Dialog tools = ((DialogFragment) fm.findFragmentByTag("dialog")).getDialog();
            RecyclerView list = tools.findViewById(R.id.tools_rv_toolsRecyclerView);
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            idle();
            DialogFragment tool = (DialogFragment) fm.findFragmentByTag(tags[i] + "_dialog");
            assertTrue(tool.getDialog().isShowing());
            assertTrue(!tools.isShowing());
            // The tool is dismissed so that no dialog stands in the way of the next round.
            tool.dismiss();
            idle();
        }
    }
}
