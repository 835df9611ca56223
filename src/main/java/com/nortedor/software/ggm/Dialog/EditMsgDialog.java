/*
 * Shows a form for editing or deleting an existing message and reports the outcome to the hosting
 * activity. The message and its list position are stored in the fragment arguments, and onCreate
 * reads them back together with the host activity as the Edit callback. onCreateDialog fills the
 * form from the Msg and applies the same checkbox rules as the add form. Save writes the validated
 * input into that Msg and calls editSave; Delete calls editDelete. Both pass the stored position
 * and close the dialog, and Cancel closes it without changing the Msg.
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

public class EditMsgDialog extends DialogFragment {

    /**
     * The hosting activity, bound in onCreate and used by the Save and Delete buttons.
     */
    private Edit callback;
    /**
     * The message being edited, read again from the arguments in onCreate. Save changes it in
     * place before handing it to the callback.
     */
    private Msg m;
    private int position;

    /**
     * position is the caller's list position, passed back untouched in both callbacks. Both are
     * kept in the arguments so the dialog comes back after rotation or restore.
     */
    public EditMsgDialog(Msg m, int position){
        // onCreate reads the arguments built below, not these fields, so the arguments are what
        // decide the dialog's content.
        this.m = m;
        this.position = position;
        Bundle args = new Bundle();
        args.putSerializable("msg", m);
        args.putInt("position", position);
        setArguments(args);
    }

    /**
     * Used when the framework recreates the fragment; then m and position come only from the saved
     * arguments.
     */
    public EditMsgDialog(){
    }
    /**
     * Both methods receive the Msg and the position that the dialog was given.
     */
    public interface Edit {
        void editSave(Msg m, int pos);
        void editDelete(Msg m, int pos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding "msg"; they exist only when the dialog was first created with
        // the two-argument constructor.
        m = (Msg) getArguments().getSerializable("msg");
        position = getArguments().getInt("position");
        try {
            callback = (Edit) getActivity();
        }catch (ClassCastException e){
            throw new ClassCastException("Calling Activity must implement Edit");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View content = inflater.inflate(R.layout.edit_dialog,null);
        final EditText edtMsg = content.findViewById(R.id.dialogEdtMsg);
        final EditText edtNomeAmigo = content.findViewById(R.id.edtNomeAmigo);

        final CheckBox enviarParaTodos = content.findViewById(R.id.dialogBoxAll);
        final CheckBox enviarParaAmigo = content.findViewById(R.id.dialogBoxAmigo);

        final TextInputLayout layoutEdtNomeAmigo = content.findViewById(R.id.layoutEdtNomeAmigo);

        Button btnCancel = content.findViewById(R.id.btnCancelar);
        Button btnSave = content.findViewById(R.id.salvar);
        Button btnDelete = content.findViewById(R.id.deletar);

        // The checkboxes are set before their listeners are attached, so these calls do not
        // trigger the exclusivity rules. A stored Msg with both flags non-zero would therefore
        // show both boxes checked.
        enviarParaTodos.setChecked(m.getEnviarTodos() != 0);

        // Visibility is set here directly because the friend box's listener, which normally
        // controls the name field, is not attached yet.
        if(m.getEnviarMsgAmigo() != 0){
            layoutEdtNomeAmigo.setVisibility(TextInputLayout.VISIBLE);
            enviarParaAmigo.setChecked(true);
        }else{
            layoutEdtNomeAmigo.setVisibility(TextInputLayout.GONE);
            enviarParaAmigo.setChecked(false);
        }

        edtMsg.setText(m.getMsg());
        // The stored name is filled in even when the friend flag is 0; the field is hidden in that
        // case, and the add form stores "" there.
        edtNomeAmigo.setText(m.getNomeAmigo());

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



        enviarParaTodos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    enviarParaAmigo.setChecked(false);
                }
            }
        });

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

        // Uses the same validation as the add form: a message is required, and a friend name is
        // required only while the friend box is checked. Nothing is written to m until both checks
        // pass.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String msg = edtMsg.getText().toString().trim();
                String nomeAmigo = edtNomeAmigo.getText().toString().trim();

                if(msg.length()>0){
                    if( (enviarParaAmigo.isChecked() && (nomeAmigo.length() > 0)) || (!enviarParaAmigo.isChecked())){

                        m.setMsg(msg);
                        if(enviarParaAmigo.isChecked()){
                            m.setNomeAmigo(nomeAmigo);
                        }else{
                            // Clears the name when the message is not for a friend, so a hidden or
                            // stale name is not kept.
                            m.setNomeAmigo("");
                        }
                        m.setEnviarTodos((enviarParaTodos.isChecked() ? 1 : 0));
                        m.setEnviarMsgAmigo((enviarParaAmigo.isChecked() ? 1 : 0));
                        callback.editSave(m,position);
                        dismiss();
                    }else{
                        edtNomeAmigo.setError(getString(R.string.not_null));
                    }
                }else{
                    edtMsg.setError(getString(R.string.not_null));
                }



            }
        });

        // Leaves m unchanged, because the form values are copied into it only on Save.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Deletes at once, with no confirmation. Edits typed into the form are not copied into m
        // first, so the callback gets the message as it was loaded.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.editDelete(m,position);
                dismiss();
            }
        });

        builder.setView(content);
        return builder.create();
    }

}
