/*
 * Robolectric tests of the intro pager and the Settings screen, each driven by clicks followed by
 * running queued main-thread work. assertPage checks a page by its intro<n> string and by which of
 * the five buttons are visible, given as 0 or 1 in the order home, back, tutorial, next, ok. The
 * settings test walks three switch rows, each tied to a preference key, checking switch, icon and
 * stored value before and after each toggle.
 */
package com.nortedor.software.ggm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.nortedor.software.ggm.Intro.IntroActivity;
import com.nortedor.software.ggm.Login.MainActivity;
import com.nortedor.software.ggm.Settings.Settings;
import com.nortedor.software.ggm.Tutorial.DialogTutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IntroSettingsTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view that shows the text. */
    private static void press(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view under the window whose text matches; the first is clicked, and none
        // found fails with IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPage(IntroActivity intro, int page, int... shown) {
        View text = intro.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // Looks up the resource named intro plus the page number, so page 3 checks intro3.
        int string = intro.getResources().getIdentifier("intro" + page, "string", intro.getPackageName());
        assertEquals(intro.getString(string), ((TextView) text).getText().toString());
        int[] fabs = {R.id.fabHome, R.id.fabBack, R.id.fabTutorial, R.id.fabNext, R.id.fabOk};
        for (int i = 0; i < fabs.length; i++) {
            // The message names the page and button index, so a failure points at the one that
            // differs.
            assertEquals("page " + page + " fab " + i, shown[i] == 1, intro.findViewById(fabs[i]).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void introPagesAndOkOnFirstRun() throws Exception {
        // With the intro flag unset, the first launch starts IntroActivity.
        Intent opened = shadowOf(StartTest.launch()).getNextStartedActivity();
        IntroActivity intro = (IntroActivity) StartTest.open(opened);
        shadowOf(Looper.getMainLooper()).idle();
        assertPage(intro, 1, 0, 0, 0, 1, 0);
        // Back on the first page stays there.
        press(intro, R.id.fabBack);
        assertPage(intro, 1, 0, 0, 0, 1, 0);
        // Six next presses go from page 1 to page 7, the last.
        for (int page = 2; page <= 7; page++) {
            press(intro, R.id.fabNext);
        }
        assertPage(intro, 7, 1, 1, 1, 0, 1);
        // Next on the last page stays there.
        press(intro, R.id.fabNext);
        assertPage(intro, 7, 1, 1, 1, 0, 1);
        press(intro, R.id.fabBack);
        assertPage(intro, 6, 1, 1, 0, 1, 0);
        // Home jumps straight back to page 1.
        press(intro, R.id.fabHome);
        assertPage(intro, 1, 0, 0, 0, 1, 0);

        press(intro, R.id.fabTutorial);
        Intent video = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(Uri.parse(intro.getString(R.string.video_tutorial)), video.getData());
        // On the first run OK stores the intro flag, starts the login screen and finishes.
        press(intro, R.id.fabOk);
        assertTrue(prefs.getBoolean("intro", false));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // Opened again later (from Settings), OK only closes it.
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        press(again, R.id.fabOk);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void settingsSwitchesButtonsAndResult() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ShadowActivity phone = shadowOf(settings);
        // Each row: switch id, icon id, drawable when on, drawable when off.
        int[][] rows = {
                {R.id.btnTela, R.id.ivBtntela, R.drawable.tela_on, R.drawable.tela_off},
                {R.id.btnSenha, R.id.ivBtnSenha, R.drawable.bloquear, R.drawable.desbloquear},
                {R.id.btnVibra, R.id.imgVibra, R.drawable.vibrate_on, R.drawable.vibrate_off}};
        // Keys follow the row order; start holds each key's value before any toggle, so vibrar
        // begins on.
        String[] keys = {"tela", "salvarSenha", "vibrar"};
        boolean[] start = {false, false, true};
        for (int i = 0; i < rows.length; i++) {
            // Checks the starting state and toggles, then checks the flipped state and toggles
            // back.
            for (boolean on : new boolean[]{start[i], !start[i]}) {
                assertEquals(on, prefs.getBoolean(keys[i], start[i]));
                assertEquals(on, ((Switch) settings.findViewById(rows[i][0])).isChecked());
                assertEquals(keys[i], on ? rows[i][2] : rows[i][3],
                        shadowOf(settings.findViewById(rows[i][1]).getBackground()).getCreatedFromResId());
                // Only the tela row changes whether the screen is kept on.
                if (i == 0) {
                    assertEquals(on, Phone.keepsScreenOn(settings));
                }
                press(settings, rows[i][0]);
            }
        }

        // The tutorial entry reopens the intro, video opens the video link, and tips shows the
        // tips dialog under the tag tutorial.
        press(settings, settings.getString(R.string.tutorial));
        assertEquals(IntroActivity.class.getName(), phone.getNextStartedActivity().getComponent().getClassName());
        press(settings, settings.getString(R.string.video));
        assertEquals(Uri.parse(settings.getString(R.string.video_tutorial)), phone.getNextStartedActivity().getData());
        press(settings, settings.getString(R.string.dicas));
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("tutorial") instanceof DialogTutorial);

        // Both the up button and back return RESULT_OK.
        phone.clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, phone.getResultCode());
        assertTrue(settings.isFinishing());
        Settings back = Robolectric.buildActivity(Settings.class).setup().get();
        back.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
    }
}
