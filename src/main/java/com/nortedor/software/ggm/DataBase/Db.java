/*
 * Keeps chat messages in one SQLite table, MSG, and converts its rows to and from Msg objects. The
 * constructor names the database file and schema version, and onCreate builds the table the first
 * time the file is opened. getMsgs reads every row, putMsg saves a Msg by updating the row with
 * its ID or inserting a new row when none matched, and delete removes a row by ID. Each of these
 * three methods opens the database, does its work and closes it before returning.
 */
package com.nortedor.software.ggm.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.nortedor.software.ggm.Chat.Msg;

import java.util.ArrayList;
import java.util.List;

public class Db extends SQLiteOpenHelper {

    private static final String TAG = "sql ";
    private static final String NOME_BANCO = "ggmapp.sqlite";
    private static final int VERSAO_BANCO = 1;

    public Db(Context ctx){
        super(ctx,NOME_BANCO,null,VERSAO_BANCO);
        Log.e(TAG ,"Crinado banco");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e(TAG ,"Crinado banco...MSG");
        db.execSQL("create table if not exists MSG (" +
                "ID INTEGER primary key autoincrement," +
                "NOMEAMIGO         VARCHAR(150)," +
                "MENSAGEM          VARCHAR(150)," +
                "TODOS             INTEGER," +
                "ENVIARAMIGO       INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
    /**
     * Returns an empty list when the table has no rows, because moveToFirst is then false. No
     * ORDER BY is given, so callers should not rely on row order.
     */
    public List<Msg> getMsgs() {

        SQLiteDatabase db = getReadableDatabase();
        db.acquireReference();

        List<Msg> lista = new ArrayList<Msg>();
        Cursor cursor = db.rawQuery("SELECT * from MSG",null);

        if(cursor.moveToFirst()){
            do {
                // Columns are found by name, so their order in the table does not matter, but the
                // Msg constructor takes message before friend name, unlike the table.
                lista.add(new Msg(
                        cursor.getInt(cursor.getColumnIndex("ID")),
                        cursor.getString(cursor.getColumnIndex("MENSAGEM")),
                        cursor.getString(cursor.getColumnIndex("NOMEAMIGO")),
                        cursor.getInt(cursor.getColumnIndex("TODOS")),
                        cursor.getInt(cursor.getColumnIndex("ENVIARAMIGO"))));
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return lista;
    }

    /**
     * After an update the result is the number of changed rows (1 for a matching ID); after an
     * insert it is the new row ID, or -1 if the insert was ignored or failed. For example, a Msg
     * with id 0 matches no row, so it is inserted and gets a fresh ID.
     */
    public long putMsg(Msg m) {

        SQLiteDatabase db = getWritableDatabase();
        db.acquireReference();

        long resultado;

        ContentValues cv = new ContentValues();
        cv.put("NOMEAMIGO", m.getNomeAmigo());
        cv.put("MENSAGEM", m.getMsg());
        cv.put("TODOS", m.getEnviarTodos());
        cv.put("ENVIARAMIGO", m.getEnviarMsgAmigo());

        resultado = db.update("MSG", cv, "ID=?", new String[]{String.valueOf(m.getId())});
        // no existing row was updated, so insert a new one
        if(resultado==0)
            resultado = db.insertWithOnConflict("MSG", null, cv, SQLiteDatabase.CONFLICT_IGNORE);

        db.close();
        return resultado;
    }

    public void delete(Msg m) {

        SQLiteDatabase db = getWritableDatabase();
        db.acquireReference();

        // A Msg whose ID matches no row deletes nothing and raises no error.
        db.execSQL("DELETE FROM MSG WHERE ID = " + m.getId());

        db.close();
    }
}
