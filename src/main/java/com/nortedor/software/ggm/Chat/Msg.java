/*
 * Holds one message: its database id, the text, a friend name, and two int flags. Chat sets the id
 * from the database after an insert, uses the name as a prefix when it is not empty, and uses
 * enviarTodos equal to 1 to pick the bubble style. When Chat composes a message, both flags are
 * set together from its checkbox.
 */
package com.nortedor.software.ggm.Chat;

import java.io.Serializable;

public class Msg implements Serializable {
    private long id;
    private String msg;
    private String nomeAmigo;
    private int enviarTodos;
    private int enviarMsgAmigo;

    public Msg(long id, String msg, String nomeAmigo, int enviarTodos, int enviarMsgAmigo) {
        this.id = id;
        this.msg = msg;
        this.nomeAmigo = nomeAmigo;
        this.enviarTodos = enviarTodos;
        this.enviarMsgAmigo = enviarMsgAmigo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getNomeAmigo() {
        return nomeAmigo;
    }

    public void setNomeAmigo(String nomeAmigo) {
        this.nomeAmigo = nomeAmigo;
    }

    public int getEnviarTodos() {
        return enviarTodos;
    }

    public void setEnviarTodos(int enviarTodos) {
        this.enviarTodos = enviarTodos;
    }

    public int getEnviarMsgAmigo() {
        return enviarMsgAmigo;
    }

    public void setEnviarMsgAmigo(int enviarMsgAmigo) {
        this.enviarMsgAmigo = enviarMsgAmigo;
    }
}
