/*
 * Robolectric tests of the login screen, from launch through login, the installer copy, storage
 * permission handling and the menu. Each test marks the intro seen so launching opens
 * MainActivity, and the installer field is the file in the public downloads folder that the copy
 * writes. Login runs against a GgmServer on loopback with the wifi address set to loopback, and
 * error cases are read back through the latest dialog message.
 */
package com.nortedor.software.ggm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.nortedor.software.ggm.Chat.Chat;
import com.nortedor.software.ggm.Dialog.DialogAbout;
import com.nortedor.software.ggm.Login.MainActivity;
import com.nortedor.software.ggm.Settings.Settings;
import com.nortedor.software.ggm.Util.FilesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import ggmserver.GgmServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final File installer = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS), "GGM SERVER/ggm_server_setup.exe");

    @Before
    public void introSeen() {
        prefs.edit().putBoolean("intro", true).commit();
    }

    private MainActivity login() throws Exception {
        return (MainActivity) StartTest.launch();
    }

    private void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void loginFindsTheServerByMdnsAndOpensChat() throws Exception {
        // Puts the wifi address on loopback so the server search runs where the test server is.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        prefs.edit().putBoolean("salvarSenha", true).commit();
        storageGranted();
        // Announced as ana123; the name ana with password 123 finds it, while password 999 later
        // does not.
        try (GgmServer server = new GgmServer(InetAddress.getLoopbackAddress(), "ana123", line -> { })) {
            MainActivity main = login();
            // Spaces around the name are trimmed, so the chat gets ana.
            type(main, R.id.et_username, " ana ");
            type(main, R.id.et_password, "123");
            main.findViewById(R.id.btnLogin).performClick();
            // The connecting dialog shows at once, before the search ends.
            assertEquals(main.getString(R.string.connect), Phone.dialogMessage().toString());

            ShadowActivity phone = shadowOf(main);
            // Waits because the search finishes only after the click returns.
            Phone.waitUntil(() -> phone.peekNextStartedActivity() != null);
            Intent chat = phone.getNextStartedActivity();
            assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
            assertEquals(server.getUrl(), chat.getStringExtra("url"));
            assertEquals("ana", chat.getStringExtra("name"));
            // Name and password are stored because salvarSenha is on.
            assertEquals("ana", prefs.getString("userPadrao", null));
            assertEquals("123", prefs.getString("senhaPadrao", null));
            // The connecting dialog is gone once chat opens.
            assertNull(Phone.dialogMessage());

            // A name that nothing announces.
            type(main, R.id.et_password, "999");
            main.findViewById(R.id.btnLogin).performClick();
            Phone.waitUntil(() -> main.getString(R.string.erro_login).equals(String.valueOf(Phone.dialogMessage())));
            // A failed search shows the login error and opens nothing.
            assertNull(phone.getNextStartedActivity());
        }
    }

    @Test
    public void loginErrors() throws Exception {
        MainActivity main = login();
        // An empty name is refused with an error on the field and no dialog.
        main.findViewById(R.id.btnLogin).performClick();
        EditText user = main.findViewById(R.id.et_username);
        assertEquals(main.getString(R.string.user_null), user.getError().toString());
        assertNull(Phone.dialogMessage());

        // Passing a SocketException to getIpError shows the network error dialog.
        main.getIpError(new SocketException());
        assertEquals(main.getString(R.string.erro_rede), Phone.dialogMessage().toString());
    }

    @Test
    public void prefillAndKeepScreenOn() throws Exception {
        prefs.edit().putString("userPadrao", "ana").putString("senhaPadrao", "123").commit();
        MainActivity main = login();
        // The name is prefilled, but the password only when salvarSenha is on; screen-on follows
        // tela.
        assertEquals("ana", ((EditText) main.findViewById(R.id.et_username)).getText().toString());
        assertEquals("", ((EditText) main.findViewById(R.id.et_password)).getText().toString());
        assertFalse(Phone.keepsScreenOn(main));

        prefs.edit().putBoolean("salvarSenha", true).putBoolean("tela", true).commit();
        main = login();
        assertEquals("123", ((EditText) main.findViewById(R.id.et_password)).getText().toString());
        assertTrue(Phone.keepsScreenOn(main));
    }

    private void storageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers free space for the downloads folder so the space check passes.
        ShadowStatFs.registerStats(installer.getParentFile(), 1000, 1000, 1000);
    }

    @Test
    public void grantedStorageCopiesTheInstallerOnce() throws Exception {
        storageGranted();
        login();
        // The copy matches the bundled asset byte for byte, and no error dialog is shown.
        assertArrayEquals(app.getAssets().open("ggm_server_setup.exe").readAllBytes(),
                Files.readAllBytes(installer.toPath()));
        assertNull(Phone.dialogMessage());

        // Replaces the file with one byte; a later login leaves it as is, so an existing installer
        // is not copied again.
        Files.write(installer.toPath(), new byte[]{1});
        login();
        assertEquals(1, installer.length());
    }

    @Test
    public void aCopyThatFailsPartwayLeavesNoInstallerSoTheNextCopiesIt() throws Exception {
        storageGranted();
        byte[] setup = app.getAssets().open("ggm_server_setup.exe").readAllBytes();
        // Gives the first 10 bytes of the setup, then throws on the next read.
        InputStream failing = new SequenceInputStream(new ByteArrayInputStream(setup, 0, 10), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        });
        // A mocked activity and asset manager let the test choose what each open of the asset
        // returns.
        Activity activity = mock(Activity.class);
        AssetManager assets = mock(AssetManager.class);
        when(activity.getAssets()).thenReturn(assets);
        // The first open returns the failing stream, the second a full copy.
        when(assets.open("ggm_server_setup.exe")).thenReturn(failing, new ByteArrayInputStream(setup));
        FilesUtil.copyAssets(activity);
        // The partial file is gone after the failure, so the second call copies it whole.
        assertFalse(installer.exists());
        FilesUtil.copyAssets(activity);
        assertArrayEquals(setup, Files.readAllBytes(installer.toPath()));
    }

    @Test
    public void storageDeniedExplainsAndAsksAgainOrNoSpace() throws Exception {
        MainActivity main = login();
        // Launch asks for storage write access, since this test grants nothing.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows the explanation dialog; its positive button asks again with the same
        // request code.
        assertEquals(main.getString(R.string.txt_write_permission), Phone.dialogMessage().toString());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new request object, not the first one, was made.
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
        assertEquals(asked.requestCode, shadowOf(main).getLastRequestedPermission().requestCode);

        // Granted, but no free space.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(main.getString(R.string.sem_espaco), Phone.dialogMessage().toString());
        assertFalse(installer.exists());
    }

    @Test
    public void menuAboutShareAndSettings() throws Exception {
        MainActivity main = login();
        ShadowActivity phone = shadowOf(main);
        phone.clickMenuItem(R.id.info);
        shadowOf(Looper.getMainLooper()).idle();
        // The info item shows the about dialog under the tag about.
        assertTrue(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("about")) instanceof DialogAbout);

        // Share opens a chooser around a plain-text intent whose text ends with the app's package
        // id.
        phone.clickMenuItem(R.id.shar);
        Intent chooser = phone.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.nortedor.software.ggm"));

        prefs.edit().putString("senhaPadrao", "123").commit();
        phone.clickMenuItem(R.id.settings);
        ShadowActivity.IntentForResult forResult = phone.getNextStartedActivityForResult();
        // Settings is opened for a result with request code 10.
        assertEquals(10, forResult.requestCode);
        Settings settings = Robolectric.buildActivity(Settings.class, forResult.intent).setup().get();
        settings.findViewById(R.id.btnTela).performClick();
        settings.onBackPressed();
        // Handing the result back makes MainActivity apply the changed settings: the screen stays
        // on, and the stored password is emptied.
        phone.receiveResult(forResult.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(Phone.keepsScreenOn(main));
        assertEquals("", prefs.getString("senhaPadrao", null));
    }
}
