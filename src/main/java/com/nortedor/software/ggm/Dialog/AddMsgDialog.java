/*
 * Shows a form for writing a new message and passes the result to the hosting activity. onCreate
 * binds that activity as the Add callback, and onCreateDialog inflates the form and wires its
 * fields. The "all" and "friend" checkboxes can never both be checked, and the friend-name field
 * is visible only while "friend" is checked. OK validates the input, builds a Msg with id 0, hands
 * it to the callback and closes the dialog; Cancel only closes it.
 */
package com.nortedor.software.ggm.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.nortedor.software.ggm.Chat.Msg;
import com.nortedor.software.ggm.R;

public class AddMsgDialog extends DialogFragment {


    /**
     * The hosting activity, set in onCreate; the OK button relies on it being set before the
     * dialog is built.
     */
    private Add callback;

    public interface Add {
        void addList(Msg mAdd);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Fails fast with a clear message when the host activity does not implement Add,
            // instead of failing later on the OK click.
            callback = (Add) getActivity();
        }catch (ClassCastException e){
            throw new ClassCastException("Calling Activity must implement Add");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View content = inflater.inflate(R.layout.dialog_msg,null);
        final EditText edtMsg = content.findViewById(R.id.dialogEdtMsg);
        final EditText edtNomeAmigo = content.findViewById(R.id.edtNomeAmigo);

        final CheckBox enviarParaTodos = content.findViewById(R.id.dialogBoxAll);
        final CheckBox enviarParaAmigo = content.findViewById(R.id.dialogBoxAmigo);

        final TextInputLayout layoutEdtNomeAmigo = content.findViewById(R.id.layoutEdtNomeAmigo);

        Button btnCancel = content.findViewById(R.id.dialogCancel);
        Button btnOk = content.findViewById(R.id.dialogOk);

        // On gaining focus the text from the start up to the trimmed length is selected; on losing
        // focus select-all is switched off again.
        edtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    edtMsg.setSelectAllOnFocus(true);
                    edtMsg.setSelection(0,edtMsg.getText().toString().trim().length());
                }else{
                    edtMsg.setSelectAllOnFocus(false);
                }

            }
        });
        edtNomeAmigo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    edtNomeAmigo.setSelectAllOnFocus(true);
                    edtNomeAmigo.setSelection(0,edtNomeAmigo.getText().toString().trim().length());
                }else{
                    edtNomeAmigo.setSelectAllOnFocus(false);
                }

            }
        });



        // Unchecking the friend box here also runs that box's listener, which hides the name
        // field. Unchecking "all" changes nothing, so both boxes may end up unchecked.
        enviarParaTodos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    enviarParaAmigo.setChecked(false);
                }
            }
        });

        // Checking this box clears "all" and shows the name field; unchecking it hides the field
        // again.
        enviarParaAmigo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    enviarParaTodos.setChecked(false);
                    layoutEdtNomeAmigo.setVisibility(TextInputLayout.VISIBLE);
                }else{
                    layoutEdtNomeAmigo.setVisibility(TextInputLayout.GONE);
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String msg = edtMsg.getText().toString().trim();
                String nomeAmigo = edtNomeAmigo.getText().toString().trim();

                // A message is required after trimming. A friend name is required only when the
                // friend box is checked. For example, message "hi" with the friend box checked and
                // name "  " trims to an empty name, so the error goes on the name field and the
                // dialog stays open.
                if(msg.length()>0){
                    if( (enviarParaAmigo.isChecked() && (nomeAmigo.length() > 0)) || (!enviarParaAmigo.isChecked())){

                        // Drops any name left typed in the hidden field so it is not stored for a
                        // message that is not sent to a friend.
                        if(!enviarParaAmigo.isChecked()) nomeAmigo = "";
                        // Id 0 matches no row that SQLite assigns, so saving it through Db.putMsg
                        // inserts a new row.
                        Msg mAdd = new Msg(0,msg, nomeAmigo,
                                (enviarParaTodos.isChecked()?1:0),
                                (enviarParaAmigo.isChecked()?1:0));
                        // The callback runs before dismiss, while the fragment is still attached.
                        callback.addList(mAdd);
                        dismiss();
                    }else{
                        edtNomeAmigo.setError(getString(R.string.not_null));
                    }
                }else{
                    edtMsg.setError(getString(R.string.not_null));
                }



            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // The buttons belong to the custom view rather than the builder, so the dialog closes only
        // through dismiss, and failed validation leaves it open.
        builder.setView(content);
        return builder.create();
    }

}
