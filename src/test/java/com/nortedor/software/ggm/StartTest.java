/*
 * Drives activities through Robolectric's lifecycle the way the launcher does, and StartExample
 * reuses these helpers. The test checks two launches in order: the first finishes the launcher and
 * starts IntroActivity, and the second, after the intro preference is stored, stays on
 * MainActivity with the login form shown.
 */
package com.nortedor.software.ggm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.nortedor.software.ggm.Intro.IntroActivity;
import com.nortedor.software.ggm.Login.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the manifest's launcher activity as the phone does. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /**
     * Starts the activity that the intent names as the phone does: one that finishes in onCreate
     * goes no further.
     */
    static Activity open(Intent intent) throws ClassNotFoundException {
        // The activity class is loaded by the name in the intent's component, so a component that
        // is not an Activity fails the asSubclass cast.
        ActivityController<? extends Activity> start = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
        // An activity that finished during create is returned unstarted, so callers can still read
        // the intent it started; any other activity is taken through start, postCreate, resume and
        // visible.
        return start.get().isFinishing() ? start.get() : start.start().postCreate(null).resume().visible().get();
    }

    @Test
    public void firstRunOpensIntroThenLoginOnceSeen() throws Exception {
        Activity first = launch();
        assertTrue(first.isFinishing());
        assertEquals(IntroActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // commit writes the flag before it returns, so the launch on the next line already sees
        // it.
        PreferenceManager.getDefaultSharedPreferences(first).edit().putBoolean("intro", true).commit();
        Activity login = launch();
        assertTrue(login instanceof MainActivity);
        assertFalse(login.isFinishing());
        // Comparing the username field's hint with the string resource shows that the login layout
        // was inflated.
        assertEquals(login.getString(R.string.user), ((TextView) login.findViewById(R.id.et_username)).getHint());
    }
}
