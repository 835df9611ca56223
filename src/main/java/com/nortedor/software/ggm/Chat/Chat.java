/*
 * Shows a list of messages stored in Db and sends either a typed message or a tapped saved message
 * through HttpSendMsg to the url given by the intent. AddMsgDialog and EditMsgDialog call back
 * into addList, editSave and editDelete, which update the database, then msgList, then the
 * adapter, so list positions stay in step with the rows shown. The sending flag is shared between
 * the list's tap handler and the HttpSendMsg callbacks. The url and name come from the intent on
 * first start and from saved state after recreation.
 */
package com.nortedor.software.ggm.Chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortedor.software.ggm.DataBase.Db;
import com.nortedor.software.ggm.Dialog.AddMsgDialog;
import com.nortedor.software.ggm.Dialog.DialogUtil;
import com.nortedor.software.ggm.Dialog.EditMsgDialog;
import com.nortedor.software.ggm.R;
import com.nortedor.software.ggm.RecyclerView.AutofitRecyclerView;
import com.nortedor.software.ggm.Server.HttpSendMsg;
import com.nortedor.software.ggm.Tutorial.DialogTutorial;

import java.util.ArrayList;
import java.util.List;

public class Chat extends AppCompatActivity implements AddMsgDialog.Add, EditMsgDialog.Edit, HttpSendMsg.Callback {
    //Controles do xml
    private EditText txtMsg;
    private TextView txtHelp;
    private CheckBox checkBoxAll;

    //DataBase
    private Db db;
    /**
     * The adapter reads this list directly; a position in it is the index handed to EditMsgDialog
     * and returned to editSave or editDelete.
     */
    private List<Msg> msgList = new ArrayList<>();
    private MsgAdapter msgAdapter;

    //Configurações
    private Vibrator vibe;
    private SharedPreferences prefs;

    /**
     * Passed to every HttpSendMsg; read from the "url" extra, or from "urlSave" after recreation.
     */
    private String url = ""; //Url do Game
    /**
     * Set by a list tap and cleared by either HttpSendMsg callback; the send button path neither
     * checks nor sets it.
     */
    private boolean sending = false; //seguranÇa para thread
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // The ad stays hidden until onAdLoaded shows it, so a failed load leaves no empty slot.
        AdView mAdView = findViewById(R.id.adView);
        mAdView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }
        });

        // After recreation the saved values take priority over the intent extras; a missing key
        // yields null, which is why name is checked before the title is set.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("urlSave");

            name = savedInstanceState.getString("nameSave");
            if (name != null) {
                //Aqui cria o título
                setTitle(name.toUpperCase());
            }
        } else {
            url = getIntent().getStringExtra("url");

            name = getIntent().getStringExtra("name");
            if (name != null) {
                //Aqui cria o título
                setTitle(name.toUpperCase());
            }
        }

        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        //Configura Controle do xml
        txtMsg = findViewById(R.id.message_text);
        txtHelp = findViewById(R.id.txtAjuda);
        ImageButton btnSend = findViewById(R.id.send);
        checkBoxAll = findViewById(R.id.checkBox2);

        db = new Db(this);
        // The list is filled once from the database before the adapter is attached, so the first
        // layout already shows stored messages.
        msgList.addAll(db.getMsgs());
        msgAdapter = new MsgAdapter();

        AutofitRecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setAdapter(msgAdapter);

        // Any focus change, gained or lost, clears the hint; closeEdt puts it back.
        txtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                txtMsg.setHint("");
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input is ignored, but the untrimmed text is sent. The message
                // gets id 0, an empty friend name and both flags from the checkbox (checked gives
                // 1,1; unchecked gives 0,0). It is neither stored nor added to the list.
                if (txtMsg.getText().toString().trim().length() > 0) {
                    sendMsg(new Msg(0, txtMsg.getText().toString(), "", (checkBoxAll.isChecked()) ? 1 : 0, (checkBoxAll.isChecked()) ? 1 : 0));
                    txtMsg.setText("");
                }
            }
        });

        // "tela" defaults to false, so the screen may turn off unless that preference is set.
        if (prefs.getBoolean("tela", false)) {
            //Esse é o código que permite a tela ficar ligada
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Runs after msgList is filled, so the help text matches the initial contents.
        habilitaAjuda();

        // The tutorial opens on each creation while "tutorial" is false or absent; this class
        // never writes that preference.
        if (!prefs.getBoolean("tutorial", false)) {
            DialogTutorial tutorial = new DialogTutorial();
            tutorial.show(getSupportFragmentManager(), "tutorial");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate, or the url and title are lost on
        // rotation.
        outState.putString("urlSave", url);

        outState.putString("nameSave", name);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.game_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.add) {
            addMsg();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void addMsg() {
        AddMsgDialog dialog = new AddMsgDialog();
        dialog.show(getSupportFragmentManager(), "add");
    }

    @Override
    public void addList(Msg msg) {
        // The id returned by putMsg is stored on the object before it joins the list, so the entry
        // held in msgList carries its database id.
        long id = db.putMsg(msg);
        msg.setId(id);

        msgList.add(msg);

        msgAdapter.notifyDataSetChanged();

        habilitaAjuda();
    }

    @Override
    public void editSave(Msg msg, int index) {
        db.putMsg(msg);

        // index is the adapter position captured when the edit dialog opened, so only that row is
        // redrawn.
        msgList.set(index, msg);

        msgAdapter.notifyItemChanged(index);
    }

    @Override
    public void editDelete(Msg msg, int index) {
        // notifyItemRemoved shifts the positions of later rows, which is why the holders read
        // getAdapterPosition at click time instead of keeping a bound index.
        db.delete(msg);

        msgList.remove(index);

        msgAdapter.notifyItemRemoved(index);

        habilitaAjuda();
    }

    /**
     * Called after the initial load and after every add or delete, so the help text is visible
     * exactly when the list is empty.
     */
    private void habilitaAjuda() {
        if (msgList.isEmpty()) {
            txtHelp.setVisibility(View.VISIBLE);
        } else {
            txtHelp.setVisibility(View.GONE);
        }
    }

    private void sendMsg(Msg msg) {
        // A new HttpSendMsg is made for each send, with this activity as its Callback, so the
        // result arrives in sendMsg(Boolean) or sendMsgErro.
        HttpSendMsg httpSend = new HttpSendMsg(url, this);
        httpSend.execute(msg);
    }

    /**
     * Success callback from HttpSendMsg; it only re-opens sending, and the result is not used
     * here.
     */
    @Override
    public void sendMsg(Boolean sent) {
        sending = false;
    }

    /**
     * The failure path must also reset sending, otherwise a single network error would lock out
     * every later tap on a message.
     */
    @Override
    public void sendMsgErro(Exception exception) {
        sending = false;
        erro(exception);
    }

    /**
     * Prints the stack trace, then shows the login dialog, for any send failure.
     */
    private void erro(Exception e) {
        e.printStackTrace();

        DialogUtil.dialogLogin(this);
    }

    //Fecha Teclado
    private void closeEdt() {
        View v = getCurrentFocus();

        // Only acts when the focused view is an EditText; it restores the hint that the focus
        // listener cleared.
        if (v instanceof EditText) {
            txtMsg.clearFocus();
            txtMsg.setHint(getResources().getString(R.string.digite_aqui));
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Because it reads the activity's msgList directly, every change to that list must be followed
     * by a notify call.
     */
    public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.MsgHolder> {

        @Override
        public Chat.MsgAdapter.MsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(Chat.this).inflate(R.layout.msg_item, parent, false);
            return new MsgHolder(view);
        }

        @Override
        public void onBindViewHolder(Chat.MsgAdapter.MsgHolder holder, int position) {
            Msg msg = msgList.get(position);
            // A friend name such as "X" produces two lines, "X:" and then the text; messages from
            // the send button have an empty name and show only the text.
            if (msg.getNomeAmigo() != null && !msg.getNomeAmigo().isEmpty()) {
                holder.msgText.setText(String.format("%s:\n%s", msg.getNomeAmigo(), msg.getMsg()));
            } else {
                holder.msgText.setText(msg.getMsg());
            }

            // enviarTodos equal to 1 selects bubble_in; any other value selects bubble_out.
            if (msg.getEnviarTodos() == 1) {
                holder.layout.setBackground(getResources().getDrawable(R.drawable.bubble_in));
            } else {
                holder.layout.setBackground(getResources().getDrawable(R.drawable.bubble_out));
            }
        }

        @Override
        public int getItemCount() {
            return msgList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        private void vibrar() {
            // "vibrar" defaults to true, so a tap vibrates for 200 ms unless the user turns it
            // off.
            if (prefs.getBoolean("vibrar", true)) {
                //Vibração do celular
                vibe.vibrate(200);
            }
        }

        public class MsgHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            TextView msgText;
            LinearLayout layout;

            MsgHolder(View item) {
                super(item);

                msgText = item.findViewById(R.id.txtMsg);
                layout = item.findViewById(R.id.layoutMsg);

                item.setOnClickListener(this);
                item.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // NO_POSITION occurs while a layout change is pending; such taps are dropped.
                int posicao = getAdapterPosition();
                // sending blocks a second tap-to-send until the HttpSendMsg callback clears it; if
                // neither callback ever fires, taps on the list stay ignored until the activity is
                // recreated.
                if (posicao != RecyclerView.NO_POSITION && !sending) {
                    vibrar();
                    // The flag is set before the send starts, so a fast second tap is ignored.
                    sending = true;
                    closeEdt();

                    Msg msg = msgList.get(posicao);
                    sendMsg(msg);
                }
            }

            @Override
            public boolean onLongClick(View v) {
                int posicao = getAdapterPosition();
                if (posicao != RecyclerView.NO_POSITION) {
                    vibrar();

                    Msg msg = msgList.get(posicao);
                    EditMsgDialog dialog = new EditMsgDialog(msg, posicao);
                    dialog.show(getSupportFragmentManager(), "edit");
                    // Returning true consumes the long press, so onClick does not also send the
                    // message.
                    return true;
                }
                return false;
            }
        }
    }
}
