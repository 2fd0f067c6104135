/*
 * Opens or creates a local SQLite database named messagedb at schema version 1 and creates a
 * single message table of three text columns on first open; onUpgrade makes no changes.
 */
package com.zenrimex.wulianzhifu.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDB extends SQLiteOpenHelper {

    public MessageDB(Context context) {
        super(context, "messagedb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL("CREATE TABLE message(title TEXT DEFAULT NONE,data TEXT DEFAULT NONE,content TEXT DEFAULT NONE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
