/*
 * start() drives the walk: next() reads the intent the previous activity launched from
 * Robolectric's shadow, then builds and sets up that activity. show() drains the main looper so
 * queued work has run, then prints the visible texts found by a recursive walk over the view tree.
 * It also renders the decor view into a bitmap saved as a PNG. The screens counter is the only
 * state kept between calls and numbers the files in the order shown.
 */
package com.nortaren.thephysicsmachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.nortaren.thephysicsmachine.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under its host, Robolectric, with the stand-ins of stubs/: launches the launcher
 * activity and follows what a user first sees (splash, the three onboarding pages, "get started"
 * to sign-up), printing each screen's title and visible texts and writing a PNG of each to
 * target/screens. Run by the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Pre-incremented in each file name, so files are numbered from 1 in display order, e.g.
     * "1-<class>.png".
     */
    private int screens;

    @Test
    public void start() {
        // The splash activity is built but never passed to show(), so its screen is neither
        // printed nor drawn.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity onboard = next(splash);
        ViewPager2 pager = onboard.findViewById(R.id.pager);
        // Page 0 was already shown by next(), so the loop shows pages 1 and 2; passing false skips
        // the scroll animation so the page is in place when drawn.
        for (int page = 1; page < 3; page++) {
            pager.setCurrentItem(page, false);
            show(onboard);
        }
        // The click must start an activity, or getNextStartedActivity in next() returns null and
        // getComponent throws.
        onboard.findViewById(R.id.onboard3_b_getStarted).performClick();
        next(onboard);
    }

    private Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        show(activity);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an explicit component in the intent; for an implicit intent getComponent
            // returns null.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so next() needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private void show(Activity activity) {
        // Runs posted callbacks and layout before the views are read and measured.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " - " + activity.getTitle()
                + texts);
        try {
            // A zero width or height makes createBitmap throw, which the catch below turns into a
            // "no picture" line.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens", ++screens + "-" + activity.getClass().getSimpleName() + ".png");
            // Creates target/screens under the working directory on first use.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The quality argument is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + file);
        } catch (Exception | LinkageError e) {
            System.out.println("   no picture here: " + e);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown is false when this view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Unlike AppTest.collect, empty texts are dropped and each text goes on its own indented
        // line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
