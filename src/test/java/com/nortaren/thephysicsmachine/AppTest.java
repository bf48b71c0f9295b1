package com.nortaren.thephysicsmachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Base of the tests: each starts from the seed data with nobody signed in and the "dev" Firebase
 * app that SplashActivity creates, and acts through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetStandIns() throws Exception {
        ((Map<?, ?>) field("com.google.firebase.FirebaseApp", "apps").get(null)).clear();
        ((Map<?, ?>) field("com.google.firebase.firestore.FirebaseFirestore", "instances").get(null)).clear();
        ((Map<?, ?>) field("com.google.firebase.storage.FirebaseStorage", "files").get(null)).clear();
        ((Map<?, ?>) field("com.algolia.search.saas.Index", "indices").get(null)).clear();
        field("com.google.firebase.auth.FirebaseAuth", "instance").set(null, null);
        field("com.google.firebase.iid.FirebaseInstanceId", "token").set(null, null);
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(),
                new FirebaseOptions.Builder().build(), "dev");
    }

    private static Field field(String className, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Signs in one of the seed's accounts (Ada: 340 points, streak 3, max 7). */
    protected static void signIn(String email, String password) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password);
        idle();
    }

    protected static void signInAda() {
        signIn("ada@example.com", "lovelace1");
    }

    /** A Walkthroughs challenge of the given size, nothing done yet, due at the start of 2100. */
    protected static Map<String, Object> walkthroughChallenge(long number) {
        return Map.of("challenge_type", "Walkthroughs", "challenge_number", number, "count", 0L,
                "end_date", new Timestamp(4102444800L, 0), "expired", false, "complete", false);
    }

    /** Runs what is queued on the main thread: the stand-ins' answers arrive there. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    /** The activity that the given one started last, started in turn. */
    @SuppressWarnings("unchecked")
    protected static Activity startNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Every text that the user can see on the screen, one per line. */
    protected static String screenText(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
