/*
 * Settings screen that keeps three on/off preferences in the default SharedPreferences: "tela"
 * (keep screen on), "salvarSenha" and "vibrar". For each one, onCreate reads the stored value,
 * sets the switch and its icon to match, and installs a listener that swaps the icon and writes
 * the new value with apply. Only "tela" also acts inside this activity, through tela, which adds
 * or clears the keep-screen-on window flag. Leaving by the up arrow or by back goes through fim.
 * The three methods that take a View open the intro, a video link or the tips dialog.
 */
package com.nortedor.software.ggm.Settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.nortedor.software.ggm.Intro.IntroActivity;
import com.nortedor.software.ggm.R;
import com.nortedor.software.ggm.Tutorial.DialogTutorial;

public class Settings extends AppCompatActivity {

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);


        final Switch btnTela = findViewById(R.id.btnTela);
        final ImageView ivBtnTela = findViewById(R.id.ivBtntela);
        // Defaults to false, so keep-screen-on stays off until the user turns it on.
        boolean telaLigada = prefs.getBoolean("tela",false);


        // Only the "on" icon is set here; when the value is off, the ImageView keeps the
        // background it already has.
        if(telaLigada){
            ivBtnTela.setBackground(getResources().getDrawable(R.drawable.tela_on));
        }

        btnTela.setChecked(telaLigada);
        // Applies the stored value to the window now, because the listener is attached only
        // afterwards and setChecked above does not reach it.
        tela(telaLigada);


        btnTela.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if(b){
                    ivBtnTela.setBackground(getResources().getDrawable(R.drawable.tela_on));
                }else{
                    ivBtnTela.setBackground(getResources().getDrawable(R.drawable.tela_off));
                }

                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean("tela",b);

                // apply updates the in-memory value at once and writes to disk in the background,
                // so the toggle does not block the UI thread.
                editor.apply();

                // The window flag follows each toggle right away, not only on the next visit to
                // this screen.
                tela(b);
            }
        });

        final Switch btnSenha = findViewById(R.id.btnSenha);

        final ImageView ivBtnSenha = findViewById(R.id.ivBtnSenha);

        // Unlike "tela", this switch only stores the choice and its icon; nothing on this screen
        // acts on the value.
        boolean salvarSenha = prefs.getBoolean("salvarSenha",false);

        btnSenha.setChecked(salvarSenha);
        if(salvarSenha){
            ivBtnSenha.setBackground(getResources().getDrawable(R.drawable.bloquear));
        }


        btnSenha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if(b){
                    ivBtnSenha.setBackground(getResources().getDrawable(R.drawable.bloquear));
                }else{
                    ivBtnSenha.setBackground(getResources().getDrawable(R.drawable.desbloquear));
                }

                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean("salvarSenha",b);

                editor.apply();

            }
        });


        final Switch btnVibra = findViewById(R.id.btnVibra);
        final ImageView imgVibrar = findViewById(R.id.imgVibra);
        // Vibration defaults to true, the only one of the three settings that starts on.
        boolean vibrar = prefs.getBoolean("vibrar", true);
        btnVibra.setChecked(vibrar);
        if(vibrar){
            imgVibrar.setBackground(getResources().getDrawable(R.drawable.vibrate_on));
        }

        btnVibra.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if(b){
                    imgVibrar.setBackground(getResources().getDrawable(R.drawable.vibrate_on));
                }else{
                    imgVibrar.setBackground(getResources().getDrawable(R.drawable.vibrate_off));
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vibrar",b);
                editor.apply();
            }
        });

    }

    /**
     * FLAG_KEEP_SCREEN_ON affects only this activity's window. Clearing the flag when it is not
     * set has no effect.
     */
    private void tela(boolean b){
        if(b){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to menu item selection
        int itemId = item.getItemId();
        // The up arrow enabled on the action bar arrives as android.R.id.home and leaves through
        // fim, the same way as back.
        if (itemId == android.R.id.home) {
            fim();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // fim sets the result before the default back handling closes the screen.
        fim();
        super.onBackPressed();
    }

    /**
     * Both exit paths return RESULT_OK with no data Intent.
     */
    private void fim(){
        setResult(RESULT_OK,null);
        finish();
    }

    /**
     * Opens the intro on top of this screen without finishing it.
     */
    public void tutorial(View view){
        Intent intent = new Intent(Settings.this,IntroActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the tutorial video address from string resources with ACTION_VIEW and lets the system
     * choose the app. startActivity throws ActivityNotFoundException if no app can handle the
     * address.
     */
    public void video(View view){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.video_tutorial)));
        startActivity(intent);
    }

    /**
     * Shows the tips dialog through the support fragment manager under the tag "tutorial".
     */
    public void dicas(View v){
        DialogTutorial dialogTutorial = new DialogTutorial();
        dialogTutorial.show(getSupportFragmentManager(),"tutorial");
    }

}
