/*
 * Checks that the test activity's content view holds a FrameLayout as its first child.
 */
package com.nortaren.thephysicsmachine.activity;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nortaren.thephysicsmachine.AppTest;

import org.junit.Test;

public class TestActivityTest extends AppTest {

    @Test
    public void showsTestLayout() {
        ViewGroup content = start(TestActivity.class).findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
    }
}
