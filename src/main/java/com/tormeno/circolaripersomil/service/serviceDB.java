/*
 * Stores rows of text fields about circulars in one SQLite table and reads them back. A caller
 * makes a serviceDB, calls open() to get a writable database, then inserts, deletes or queries,
 * and calls close() when done. The helper creates the table the first time the database file is
 * opened. Rows are keyed by an autoincrement r_id, while lookups and deletions go by the text id
 * column.
 */
package com.tormeno.circolaripersomil.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class serviceDB {

    private static final String KEY_RIGAID = "r_id";
    private static final String KEY_C_ID = "id";
    private static final String KEY_C_PAGELINK = "pagelink";
    private static final String KEY_C_PROT = "prot";
    private static final String KEY_C_UFFICIO = "ufficio";
    private static final String KEY_C_TITLE = "title";
    private static final String KEY_C_DESCRIZIONE = "descrizione";
    private static final String KEY_C_DATONA = "datona";
    private static final String KEY_C_TYPE = "type";
    private static final String DATABASE_TABELLA = "C_Preferite";
    private static final String DATABASE_NOME = "DifesaDB";
    private static final String DATABASE_CREAZIONE = "CREATE TABLE " + DATABASE_TABELLA + " (" +
            KEY_RIGAID + " integer primary key autoincrement, " +
            KEY_C_ID + " text, " +
            KEY_C_PAGELINK + " text, " +
            KEY_C_PROT + " text, " +
            KEY_C_UFFICIO + " text, " +
            KEY_C_TITLE + " text, " +
            KEY_C_DESCRIZIONE + " text, " +
            KEY_C_DATONA + " text, " +
            KEY_C_TYPE + " text);";
    /**
     * The helper compares this with the version stored in the file; a higher number here calls
     * onUpgrade, which leaves the table as it is.
     */
    private static final int DATABASE_VERSIONE = 1;

    private final DatabaseHelper DBHelper;
    /**
     * Stays null until open() is called, so any insert, delete or query before that throws a
     * NullPointerException.
     */
    private SQLiteDatabase db;


    public serviceDB(Context ctx) {
        DBHelper = new DatabaseHelper(ctx);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NOME, null, DATABASE_VERSIONE);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // Runs only when the database file does not exist yet; a failure is printed and
                // not rethrown.
                db.execSQL(DATABASE_CREAZIONE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public void open() throws SQLException {
        db = DBHelper.getWritableDatabase();
    }

    public void close() {
        DBHelper.close();
    }

    /**
     * Nothing checks for an existing id, so inserting the same C_ID twice gives two rows with
     * different r_id values, and a later delete of that id removes both.
     */
    public void inserisciCircolarePreferita(String C_ID, String C_PAGELINK, String C_PROT, String C_UFFICIO,
                                            String C_TITLE, String C_DESCRIZIONE, String C_DATONA, String C_TYPE) {
        ContentValues nuovoValore = new ContentValues();

        nuovoValore.put(KEY_C_ID, C_ID);
        nuovoValore.put(KEY_C_PAGELINK, C_PAGELINK);
        nuovoValore.put(KEY_C_PROT, C_PROT);
        nuovoValore.put(KEY_C_UFFICIO, C_UFFICIO);
        nuovoValore.put(KEY_C_TITLE, C_TITLE);
        nuovoValore.put(KEY_C_DESCRIZIONE, C_DESCRIZIONE);
        nuovoValore.put(KEY_C_DATONA, C_DATONA);
        nuovoValore.put(KEY_C_TYPE, C_TYPE);

        db.insert(DATABASE_TABELLA, null, nuovoValore);
    }

    public void cancellaCircolarePreferita(String C_ID) {
        // a null id leaves the parameter unbound, so it matches no row
        db.delete(DATABASE_TABELLA, KEY_C_ID + "=?", C_ID == null ? null : new String[]{C_ID});
    }

    public Cursor ottieniCircolariPreferite() {
        // Sorting by datona compares text, not numbers or dates, so in descending order "9" comes
        // before "10".
        return db.query(DATABASE_TABELLA, new String[]{
                KEY_RIGAID,
                KEY_C_ID,
                KEY_C_PAGELINK,
                KEY_C_PROT,
                KEY_C_UFFICIO,
                KEY_C_TITLE,
                KEY_C_DESCRIZIONE,
                KEY_C_DATONA,
                KEY_C_TYPE,}, null, null, null, null, KEY_C_DATONA + " DESC");
    }

    public Cursor ottieniCircolarePreferita(String C_ID) throws SQLException {
        // The distinct flag covers every selected column, r_id included, so rows sharing an id are
        // still all returned.
        Cursor mCursore = db.query(true, DATABASE_TABELLA, new String[]{
                        KEY_RIGAID,
                        KEY_C_ID,
                        KEY_C_PAGELINK,
                        KEY_C_PROT,
                        KEY_C_UFFICIO,
                        KEY_C_TITLE,
                        KEY_C_DESCRIZIONE,
                        KEY_C_DATONA,
                        KEY_C_TYPE,}, KEY_C_ID + "=?", C_ID == null ? null : new String[]{C_ID},
                null, null, null, null);
        if (mCursore != null) {
            // On an empty result moveToFirst returns false and no row can be read, so callers must
            // check the count before reading columns.
            mCursore.moveToFirst();
        }
        return mCursore;
    }

}
