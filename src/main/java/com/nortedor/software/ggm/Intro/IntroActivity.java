/*
 * Runs a portrait-only, paged walkthrough whose only navigation state is pageIndex, from 1 to 7.
 * Each button changes pageIndex and then calls carregaFragments, which swaps in the matching
 * FragIntro page and sets which buttons are visible. Forward moves slide in from the right, while
 * back and home moves slide in from the left. OK is visible only on the last page; it marks the
 * intro as seen in the default shared preferences and closes the activity.
 */
package com.nortedor.software.ggm.Intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortedor.software.ggm.Login.MainActivity;
import com.nortedor.software.ggm.R;

public class IntroActivity extends AppCompatActivity {

    private FloatingActionButton fab_tutorial, fab_home, fab_ok, fab_back, fab_next;
    private FragmentManager fragmentManager;
    /**
     * Starts at 1, the same first page FragIntro shows by default.
     */
    private int pageIndex = 1;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        fab_tutorial = findViewById(R.id.fabTutorial);
        fab_home = findViewById(R.id.fabHome);
        fab_ok = findViewById(R.id.fabOk);
        fab_back = findViewById(R.id.fabBack);
        fab_next = findViewById(R.id.fabNext);

        fragmentManager = getSupportFragmentManager();

        // Shows page 1 with the forward animation, which also hides back, home, tutorial and OK.
        carregaFragments(true);

        // abrir vídeo tutorial
        fab_tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.video_tutorial))));
            }
        });
        // voltar à página anterior
        fab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps pageIndex from going below 1, although back is already hidden on page 1.
                if (pageIndex > 1) {
                    pageIndex--;
                    carregaFragments(false);
                }
            }
        });
        // ir à próxima página
        fab_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 7 is the last page; the button visibility in carregaFragments uses the same
                // bound.
                if (pageIndex < 7) {
                    pageIndex++;
                    carregaFragments(true);
                }
            }
        });
        // ir à primeira página
        fab_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps straight to page 1 and uses the backward animation, whatever page is
                // current.
                pageIndex = 1;
                carregaFragments(false);
            }
        });
        // Fechar a intro e voltar para Tela principal
        fab_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity finishes itself before opening the intro, so on the first run a new
                // MainActivity has to be started here. When the flag is already set, only finish
                // runs.
                if (!prefs.getBoolean("intro", false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("intro", true);
                    editor.apply();
                    Intent i = new Intent(IntroActivity.this, MainActivity.class);
                    startActivity(i);
                }
                finish();
            }
        });

    }

    // método para mostrar fragmento da intro em seu devidos pages, sendo true deloca para esquerda e false para direita
    private void carregaFragments(boolean deloc) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (deloc) {
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        }
        // replace drops the current page and adds the new one, tagged with its page number. The
        // transaction is not put on the back stack, so the system back key leaves the activity
        // instead of stepping back a page.
        transaction.replace(R.id.fragment_container, new FragIntro().newInstance(pageIndex), String.valueOf(pageIndex));
        transaction.commit();

        // exibir/ocultar botões de acordo com a página
        if (pageIndex == 7) {
            fab_tutorial.show();
            fab_next.hide();
            fab_ok.show();
        } else {
            fab_tutorial.hide();
            fab_ok.hide();
            fab_next.show();
        }
        if (pageIndex > 1) fab_home.show();
        else fab_home.hide();

        if (pageIndex == 1) fab_back.hide();
        else fab_back.show();

    }
}
