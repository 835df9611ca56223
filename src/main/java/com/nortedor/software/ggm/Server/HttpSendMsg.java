/*
 * Sends one chat message to the server as an HTTP POST off the UI thread and reports the outcome
 * through a Callback. doInBackground rewrites the text of the first Msg into a command form chosen
 * by its flags. sendPost then writes that text as the raw request body to the server address plus
 * "/LolMsg". Any exception is stored and, in onPostExecute, routed to sendMsgErro instead of
 * sendMsg.
 */
package com.nortedor.software.ggm.Server;

import android.os.AsyncTask;

import com.nortedor.software.ggm.Chat.Msg;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpSendMsg extends AsyncTask<Msg, Void, Boolean> {

    public interface Callback {
        void sendMsg(Boolean sent);
        void sendMsgErro(Exception e);
    }

    private Callback mCallback;
    private Exception mException;
    private String server;

    public HttpSendMsg(String server, Callback mCallback) {
        this.mCallback = mCallback;
        this.server = server + "/LolMsg";
    }

    @Override
    protected Boolean doInBackground(Msg... msg) {
        try {


            // Only the first Msg is used. Sending to all takes priority over sending to a friend,
            // and with neither flag equal to 1 the text is sent unchanged.
            String msgUser = msg[0].getMsg(); //Mensagem do Usuário

            //Nome do amigo
            String nomeFriend = msg[0].getNomeAmigo();

            //Formatação da mensagem para o servidor
            if(msg[0].getEnviarTodos() == 1) {
                //Caso seja para todos
                msgUser = String.format("/all/@/%s",msgUser); //monta a mensagem para todos
            }else {
                //Caso seja para amigo
                if (msg[0].getEnviarMsgAmigo() == 1) {
                    // For friend "Friend1" and text "hi" the body becomes /msg "Friend1" hi;
                    // quotes inside the name are not escaped.
                    msgUser = String.format("/msg \"%s\" %s", nomeFriend, msgUser);
                }
            }


            return sendPost(server,msgUser);
        }catch (Exception e){
            mException = e;
            // The false value still reaches onPostExecute, but there the stored exception wins and
            // sendMsgErro is called.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(mException != null){
            mCallback.sendMsgErro(mException);
        }else{
            mCallback.sendMsg(aBoolean);
        }
    }

    //Envia o POST da mensagem
    private Boolean sendPost(String url, String params) throws Exception {

        HttpURLConnection sendConn = (HttpURLConnection) new URL(url).openConnection();

        // Connecting and reading each give up after 3000 ms, and the resulting exception ends in
        // sendMsgErro.
        sendConn.setReadTimeout(3000);
        sendConn.setConnectTimeout(3000);
        sendConn.setRequestMethod("POST");

        sendConn.setDoInput(true);

        sendConn.setDoOutput(true);



        try {
            DataOutputStream dos = new DataOutputStream(sendConn.getOutputStream());

            // The message goes in UTF-8 so no character loses its high bits.
            dos.write(params.getBytes("UTF-8"));

            dos.flush();
            dos.close();

            // True only for a 200 reply; any other status that is read reaches sendMsg as false,
            // not as an error.
            return sendConn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
            // Runs whether the write succeeds or throws, so the connection is released on every
            // path.
            sendConn.disconnect();
        }
    }

}
