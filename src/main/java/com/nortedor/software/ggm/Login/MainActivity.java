/*
 * Login screen that redirects to the intro until it has been seen, then restores the saved user
 * name, the optional saved password and the keep-screen-on setting from the default shared
 * preferences. Login starts a GetIpMdnsTask with the user name joined to the password. Its getIp
 * callback saves the credentials and then either shows a loaded interstitial, whose close handler
 * opens Chat, or opens Chat at once with the address and user name. getIpError turns known
 * exceptions into dialogs. On API 23 and up, storage permission goes through the
 * PermissionActivity hooks before FilesUtil.copyAssets runs; on older versions it runs at once.
 */
package com.nortedor.software.ggm.Login;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.nortedor.software.ggm.Chat.Chat;
import com.nortedor.software.ggm.Dialog.DialogAbout;
import com.nortedor.software.ggm.Dialog.DialogUtil;
import com.nortedor.software.ggm.Intro.IntroActivity;
import com.nortedor.software.ggm.R;
import com.nortedor.software.ggm.Server.GetIpMdnsTask;
import com.nortedor.software.ggm.Settings.Settings;
import com.nortedor.software.ggm.Util.FilesUtil;
import com.nortedor.software.ggm.permission.PermissionActivity;
import com.nortedor.software.ggm.permission.PermissionDialog;

import dmax.dialog.SpotsDialog;

import java.net.SocketException;
import java.util.List;

public class MainActivity extends PermissionActivity implements
        PermissionDialog.OnPermissionDialogListener, GetIpMdnsTask.Callback {

    private SharedPreferences prefs;
    private EditText edtUser, edtSenha;
    /**
     * url holds the address from getIp for the ad close handler. user and senha keep the values
     * read at the last login tap, so getIp can store them.
     */
    private String url, user = "", senha = "";
    private AlertDialog loading;
    private GetIpMdnsTask getIpMdnsTask;
    private InterstitialAd mInterstitialAd;

    /**
     * Passed to enablePermissions both in onCreate and again after the explanation dialog is
     * accepted.
     */
    private static final int STORAGE_REQUEST = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until the intro has been seen it opens instead; its OK comes back here.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("intro", false)) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            // The return skips all setup below, so a finishing activity never inflates views,
            // starts ads or asks for permissions.
            return;
        }
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interiscal_ad_unit_id));

        // Only onAdClosed does anything; the other callbacks are left empty.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            // Chat starts here only after the ad; getIp stores the address in url before
            // showing it, so that order must be kept.
            @Override
            public void onAdClosed() {
                Intent it = new Intent(MainActivity.this, Chat.class);
                it.putExtra("url", url);
                it.putExtra("name", user);
                startActivity(it);
            }
        });


        edtUser = findViewById(R.id.et_username);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both values default to an empty string, so the checks below treat a missing entry the
        // same as a blank one.
        String username = prefs.getString("userPadrao", "");
        String password = prefs.getString("senhaPadrao", "");

        edtSenha = findViewById(R.id.et_password);
        if (username.equals("")) {
            edtUser.setText("");
        } else {
            edtUser.setText(username);
        }
        boolean saveSenha = prefs.getBoolean("salvarSenha", false);
        // A stored password is filled in only while salvarSenha is also on; otherwise the field
        // keeps its layout default.
        if (password.equals("")) {
            edtSenha.setText("");
        } else {
            if (saveSenha) {
                edtSenha.setText(password);
            }
        }
        // The keep-screen-on flag follows the "tela" preference; onActivityResult applies it again
        // after settings, so a change takes effect without recreating the activity.
        boolean tela = prefs.getBoolean("tela", false);
        if (tela) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        edtUser.clearFocus();
        edtSenha.clearFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            enablePermissions(STORAGE_REQUEST, true, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            // Below API 23 write access comes from install time, so assets are copied without a
            // runtime request.
            FilesUtil.copyAssets(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a new interstitial each time the screen comes back to the front; getIp shows it
        // only if loading has finished by then.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any running lookup and removes the spinner when the screen is left. Any exception
        // during this teardown is printed and ignored, so onStop still completes.
        try {
            if (getIpMdnsTask != null) {
                getIpMdnsTask.destroy();
                getIpMdnsTask.cancel(true);
            }
            closeDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.info:
                info();
                return true;
            case R.id.shar:
                share();
                return true;
            case R.id.settings:
                settings();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void info() {
        new DialogAbout().show(getSupportFragmentManager(), "about");
    }

    private void share() {
        final Intent sharing = new Intent(Intent.ACTION_SEND);
        sharing.setType("text/plain");
        sharing.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sharing.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.nortedor.software.ggm");
        startActivity(Intent.createChooser(sharing, "choose one"));
    }

    private void settings() {
        Intent it = new Intent(this, Settings.class);
        // Request code 10 is the one onActivityResult checks to reapply the settings.
        this.startActivityForResult(it, 10);
    }

    private void openDialog(String message) {
        // Not cancelable, so the spinner stays until closeDialog runs from getIp, getIpError or
        // onStop.
        loading = new SpotsDialog.Builder().setContext(this).setMessage(message).setTheme(R.style.DialogTablet).setCancelable(false).build();
        loading.show();
    }

    private void closeDialog() {
        // loading stays null until the first login attempt opens the dialog.
        if (loading != null)
            loading.dismiss();
    }

    @Override
    public void getIp(String urlMdns) {
        closeDialog();
        url = urlMdns;

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userPadrao", user);
        // When saving is off, an empty string overwrites any earlier password, so none stays
        // stored.
        if (prefs.getBoolean("salvarSenha", false)) {
            editor.putString("senhaPadrao", senha);
        } else {
            editor.putString("senhaPadrao", "");
        }
        editor.apply();


        // If the ad has not loaded yet, Chat opens right away with the same extras that onAdClosed
        // would send.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Intent it = new Intent(this, Chat.class);
            it.putExtra("url", urlMdns);
            it.putExtra("name", user);
            startActivity(it);
        }

    }

    @Override
    public void getIpError(Exception e) {
        closeDialog();
        erro(e);
    }

    private void erro(Exception e) {
        // Only these two exception types produce a dialog; any other error just closes the spinner
        // without a message.
        if (e instanceof NullPointerException) {
            DialogUtil.dialogLogin(this);
        }
        if (e instanceof SocketException) {
            DialogUtil.dialogErroRede(this);
        }
    }

    public void clickLogin(View v) {

        // The user name is trimmed but the password is taken as typed; for example, "ana " and
        // "123" are sent to the task as "ana123".
        user = edtUser.getText().toString().trim();
        senha = edtSenha.getText().toString();
        edtUser.clearFocus();
        edtSenha.clearFocus();
        // An empty or whitespace-only user name only sets a field error and starts no task.
        if (user.trim().length() > 0) {
            openDialog(getString(R.string.connect));
            getIpMdnsTask = new GetIpMdnsTask(this, this);
            getIpMdnsTask.execute(user + senha);
        } else {
            edtUser.setError(getString(R.string.user_null));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 10 && resultCode == RESULT_OK) {
            boolean tela = prefs.getBoolean("tela", false);
            if (tela) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            // Turning off password saving in settings clears the stored password immediately, not
            // only at the next login.
            if (!prefs.getBoolean("salvarSenha", false)) {
                // não salvar senha, apague a senha padrão
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("senhaPadrao", "");
                editor.apply();
            }
        }
    }

    @Override
    protected void onPermissionsNeeded(int requestCode, List<String> permissions) {
        for (String permission : permissions) {
            if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Dialog request code 1 is what onPermissionDialogResult expects before asking the
                // system again with STORAGE_REQUEST.
                showPermissionDialog(1, getString(R.string.txt_write_permission));
            }
        }
    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> permissions) {
        for (String permission : permissions) {
            if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A denial shows the same explanation dialog again, so the user can retry through
                // onPermissionDialogResult.
                showPermissionDialog(1, getString(R.string.txt_write_permission));
            }
        }
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> permissions)
            throws SecurityException {
        // Copies the assets once permission is granted, the same step older versions run directly
        // in onCreate.
        FilesUtil.copyAssets(this);
    }


    @Override
    public void onPermissionDialogResult(int requestCode, boolean wasGranted) {
        // If the explanation dialog is declined, nothing further happens and the assets are not
        // copied.
        if (wasGranted) {
            switch (requestCode) {
                case 1:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        enablePermissions(STORAGE_REQUEST, true, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    break;
            }
        }
    }
}
