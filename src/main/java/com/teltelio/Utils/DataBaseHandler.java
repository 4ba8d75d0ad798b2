package com.teltelio.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local database of payments the gateway approved but the server did not confirm, kept as the
 * request JSON with its payment type.
 */
public class DataBaseHandler extends SQLiteOpenHelper {

    public DataBaseHandler(Context context) {
        super(context, "payments.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE payment (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void savePayment(String type, String json) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("json", json);
        getWritableDatabase().insert("payment", null, values);
        close();
    }
}
