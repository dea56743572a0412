package com.soldevia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldevia.domain.AppConfig;

/**
 * Opens applock.db; locked_list holds one row per locked package name.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context) {
		// Raising APP_DB_VERSION calls onUpgrade, which changes nothing, so any schema change
		// needs code there.
		super(context, AppConfig.APP_DB_NAME, null, AppConfig.APP_DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// package_name has no unique constraint, so the same package can be stored twice.
		db.execSQL("create table locked_list (_id integer primary key autoincrement, package_name varchar(100))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1 is the only one so far
	}
}
