/*
 * Creates a local SQLite database file named messagedb at schema version 1, holding a single
 * message table with title, data and content text columns.
 */
package com.zenrimex.jinshoufu.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用来存放接收的信息message 的数据库
 */

public class MessageDB extends SQLiteOpenHelper {

	
	public MessageDB(Context context) {
		super(context,"messagedb",null,1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL("CREATE TABLE message(title TEXT DEFAULT NONE,data TEXT DEFAULT NONE,content TEXT DEFAULT NONE)");	

	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
	}

}
