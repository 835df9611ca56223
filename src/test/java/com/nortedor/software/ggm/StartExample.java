/*
 * Starts the app the way the phone does by reusing StartTest.launch, and if that activity finishes
 * in onCreate after starting another one, opens the started activity with StartTest.open. It then
 * runs the main looper's pending work and prints the screen's class name and title, followed by a
 * depth-first walk of the visible view tree.
 */
package com.nortedor.software.ggm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start example (mvn -q test -Dtest=StartExample): the phone starts the manifest's
 * launcher activity, follows it to the activity it opens, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity screen = StartTest.launch();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Only one hop is followed, so a launcher that finishes without starting anything is
        // printed as it stands.
        if (screen.isFinishing() && next != null) {
            screen = StartTest.open(next);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, because the recursion below is never reached.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets, so an empty field whose hint is User
            // prints [User].
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view.getContentDescription() != null) {
            System.out.println("  (" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
