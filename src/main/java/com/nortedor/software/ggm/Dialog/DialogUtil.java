package com.nortedor.software.ggm.Dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.nortedor.software.ggm.R;

/**
 * Error alerts shown by the login, the chat and the installer copy.
 */
public class DialogUtil {

    //Servidor não encontrado ou mensagem não enviada
    public static void dialogLogin(Activity activity) {
        alerta(activity, R.string.erro_login);
    }

    //Sem rede
    public static void dialogErroRede(Activity activity) {
        alerta(activity, R.string.erro_rede);
    }

    //Sem espaço na memória
    public static void semEspaco(Activity activity) {
        alerta(activity, R.string.sem_espaco);
    }

    private static void alerta(Activity activity, int mensagem) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(mensagem)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
