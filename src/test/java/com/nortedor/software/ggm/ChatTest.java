/*
 * Robolectric tests of the Chat screen that send to a GgmServer on the loopback address, whose
 * received lines collect in a shared queue. Each test opens Chat through chat(), which passes the
 * server URL and the name ana as extras. item() lays out the list so rows can be clicked, and
 * received() waits for the next line the server got. Before each test the tips flag is set so that
 * dialog stays closed, and the queue is emptied so one test's sends cannot satisfy another's.
 */
package com.nortedor.software.ggm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nortedor.software.ggm.Chat.Chat;
import com.nortedor.software.ggm.Chat.Msg;
import com.nortedor.software.ggm.DataBase.Db;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

import ggmserver.GgmServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Static because one server serves every test; its line callback adds each received line to
     * this queue.
     */
    private static final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private static GgmServer server;

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final Db db = new Db(app);
    /**
     * Kept so a test can re-create the same activity.
     */
    private ActivityController<Chat> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GgmServer(InetAddress.getLoopbackAddress(), "chat", lines::add);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Before
    public void tipsSeen() {
        // commit() writes synchronously, so the flag is stored before the activity starts reading
        // preferences.
        prefs.edit().putBoolean("tutorial", true).commit();
        lines.clear();
    }

    private Chat chat(String url) {
        Intent intent = new Intent(app, Chat.class).putExtra("url", url).putExtra("name", "ana");
        screen = Robolectric.buildActivity(Chat.class, intent).setup();
        Chat chat = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    private View item(Chat chat, int position) {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // RecyclerView creates no view holders until it is measured and laid out; without this the
        // lookup below finds nothing.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Null, and so a NullPointerException, for a position that is not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps are ignored while a send is in flight: tap until one goes. */
    private void tapOnceFree(Chat chat, int position) throws InterruptedException {
        Phone.waitUntil(() -> {
            // Taps only while nothing has arrived: a tap Chat ignores leaves the queue empty and
            // is retried on the next check, and once a line lands no further tap is made.
            if (lines.isEmpty()) {
                item(chat, position).performClick();
            }
            return !lines.isEmpty();
        });
    }

    private static String received() throws InterruptedException {
        // Null after five seconds with nothing received, which then fails the caller's equality
        // check.
        String line = lines.poll(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return line;
    }

    private Dialog dialog(Chat chat, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void screenShowsSavedMessages() {
        db.putMsg(new Msg(0, "hi", "bob", 0, 1));
        db.putMsg(new Msg(0, "gg", "", 1, 0));
        prefs.edit().putBoolean("tela", true).commit();
        Chat chat = chat(server.getUrl());
        // The title is the name extra in capitals.
        assertEquals("ANA", chat.getTitle());
        assertTrue(Phone.keepsScreenOn(chat));
        // A message with a friend name shows as name, colon, newline, text and uses the outgoing
        // bubble; the one without a name uses the incoming bubble.
        assertEquals("bob:\nhi", ((TextView) item(chat, 0).findViewById(R.id.txtMsg)).getText().toString());
        assertEquals(R.drawable.bubble_out, shadowOf(item(chat, 0).findViewById(R.id.layoutMsg).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bubble_in, shadowOf(item(chat, 1).findViewById(R.id.layoutMsg).getBackground()).getCreatedFromResId());
        // The help text hides once there are saved messages.
        assertEquals(View.GONE, chat.findViewById(R.id.txtAjuda).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void sendTypedText() throws Exception {
        Chat chat = chat(server.getUrl());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.txtAjuda).getVisibility());
        EditText text = chat.findViewById(R.id.message_text);
        // Blank text is not sent: the first line the server gets is the second send.
        text.setText("   ");
        chat.findViewById(R.id.send).performClick();
        text.setText("gg wp");
        chat.findViewById(R.id.send).performClick();
        assertEquals("gg wp", received());
        // The field is cleared after a successful send.
        assertEquals("", text.getText().toString());

        ((CheckBox) chat.findViewById(R.id.checkBox2)).setChecked(true);
        // With checkBox2 ticked the text goes out with the /all/@/ prefix, and non-ASCII
        // characters arrive intact.
        text.setText("ok… já");
        chat.findViewById(R.id.send).performClick();
        assertEquals("/all/@/ok… já", received());
        assertNull(lines.poll());
    }

    @Test
    public void tapSendsOneAtATimeInItsFormAndVibrates() throws Exception {
        db.putMsg(new Msg(0, "hi", "bob", 0, 1));
        db.putMsg(new Msg(0, "gg", "", 1, 0));
        db.putMsg(new Msg(0, "ok", "", 0, 0));
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        Chat chat = chat(server.getUrl());
        item(chat, 0).performClick();
        // This tap comes while the first send is in flight, so it is dropped: only the bob line
        // arrives, and nothing else within 500 ms.
        item(chat, 1).performClick();
        assertTrue(vibrator.isVibrating());
        assertEquals("/msg \"bob\" hi", received());
        assertNull(lines.poll(500, TimeUnit.MILLISECONDS));

        // Each saved message is sent in its own form: a friend message as /msg with the quoted
        // name, an all message with the /all/@/ prefix, and a plain one as its bare text.
        tapOnceFree(chat, 1);
        assertEquals("/all/@/gg", received());
        // Turning vibrar off stops taps from vibrating.
        prefs.edit().putBoolean("vibrar", false).commit();
        vibrator.reset();
        tapOnceFree(chat, 2);
        assertEquals("ok", received());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void failedSendShowsDialogAndLaterTapsStillSend() throws Exception {
        db.putMsg(new Msg(0, "hi", "", 0, 0));
        int closedPort;
        // Binds a free port and closes it again, so the URL points at a port where nothing
        // listens.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Chat chat = chat("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closedPort);
        // Two rounds show that a failed send does not leave later taps ignored.
        for (int tap = 1; tap <= 2; tap++) {
            // Clears Robolectric's record of dialogs so the wait below can only see this round's
            // error.
            ShadowDialog.reset();
            item(chat, 0).performClick();
            Phone.waitUntil(() -> chat.getString(R.string.erro_login).equals(String.valueOf(Phone.dialogMessage())));
        }
    }

    @Test
    public void addChecksFieldsAndStoresTheMessage() {
        Chat chat = chat(server.getUrl());
        shadowOf(chat).clickMenuItem(R.id.add);
        Dialog add = dialog(chat, "add");
        CheckBox all = add.findViewById(R.id.dialogBoxAll);
        CheckBox friend = add.findViewById(R.id.dialogBoxAmigo);
        EditText msg = add.findViewById(R.id.dialogEdtMsg);
        EditText name = add.findViewById(R.id.edtNomeAmigo);
        // An empty message is refused with the not_null error on its field.
        add.findViewById(R.id.dialogOk).performClick();
        assertEquals(chat.getString(R.string.not_null), msg.getError().toString());

        // The friend and all boxes exclude each other, and only friend shows the name field.
        friend.setChecked(true);
        assertEquals(View.VISIBLE, add.findViewById(R.id.layoutEdtNomeAmigo).getVisibility());
        all.setChecked(true);
        assertFalse(friend.isChecked());
        assertEquals(View.GONE, add.findViewById(R.id.layoutEdtNomeAmigo).getVisibility());
        friend.setChecked(true);
        assertFalse(all.isChecked());
        msg.setText("hi");
        // A friend message with no name is refused and nothing is stored.
        add.findViewById(R.id.dialogOk).performClick();
        assertEquals(chat.getString(R.string.not_null), name.getError().toString());
        assertTrue(db.getMsgs().isEmpty());

        name.setText("bob");
        add.findViewById(R.id.dialogOk).performClick();
        assertEquals(1, db.getMsgs().size());
        assertEquals(View.GONE, chat.findViewById(R.id.txtAjuda).getVisibility());
        // The shown message carries its new id: saving it again updates that row.
        item(chat, 0).performLongClick();
        dialog(chat, "edit").findViewById(R.id.salvar).performClick();
        assertEquals(1, db.getMsgs().size());
        // A fresh screen loads from the database and shows the stored friend message.
        Chat again = chat(server.getUrl());
        assertEquals("bob:\nhi", ((TextView) item(again, 0).findViewById(R.id.txtMsg)).getText().toString());
    }

    @Test
    public void editSavesAndDeletes() {
        db.putMsg(new Msg(0, "hi", "bob", 0, 1));
        Chat chat = chat(server.getUrl());
        item(chat, 0).performLongClick();
        // Turning the phone re-creates the screen and the open edit dialog with its message.
        dialog(chat, "edit");
        // dialog() above idled the looper, so the edit dialog is showing before re-creation.
        chat = screen.recreate().get();
        Dialog edit = dialog(chat, "edit");
        EditText msg = edit.findViewById(R.id.dialogEdtMsg);
        assertEquals("hi", msg.getText().toString());
        assertTrue(((CheckBox) edit.findViewById(R.id.dialogBoxAmigo)).isChecked());
        msg.setText("bye");
        ((CheckBox) edit.findViewById(R.id.dialogBoxAll)).setChecked(true);
        // Ticking all clears the friend name and sets the all flag on save, and the list row
        // updates at once.
        edit.findViewById(R.id.salvar).performClick();
        Msg saved = db.getMsgs().get(0);
        assertEquals("bye", saved.getMsg());
        assertEquals("", saved.getNomeAmigo());
        assertEquals(1, saved.getEnviarTodos());
        assertEquals("bye", ((TextView) item(chat, 0).findViewById(R.id.txtMsg)).getText().toString());

        item(chat, 0).performLongClick();
        // Delete removes the row from the database and the list, and the help text returns.
        dialog(chat, "edit").findViewById(R.id.deletar).performClick();
        assertTrue(db.getMsgs().isEmpty());
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.txtAjuda).getVisibility());
    }

    @Test
    public void tipsShowUntilTheirOk() {
        // Cleared so the tips dialog shows on this start.
        prefs.edit().putBoolean("tutorial", false).commit();
        Chat chat = chat(server.getUrl());
        androidx.appcompat.app.AlertDialog tips = (androidx.appcompat.app.AlertDialog) dialog(chat, "tutorial");
        tips.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("tutorial", false));
        // A new screen opened after the OK shows no tips dialog.
        assertNull(dialog(chat(server.getUrl()), "tutorial"));
    }
}
