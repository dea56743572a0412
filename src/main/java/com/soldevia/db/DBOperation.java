/*
 * Manages the locked_list table, which holds one package name per locked app: it inserts and
 * deletes by name, checks whether a name is present, and lists or counts the rows. Each method
 * opens a database through the shared helper, keeps it in the db field, runs its statement or
 * query, then closes cursor and database before returning, so no connection stays open between
 * calls. getData also checks each stored package against the launcher activities reported by the
 * PackageManager. After its own cursor and database are closed, it deletes the rows for packages
 * with no match.
 */
package com.soldevia.db;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldevia.domain.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class DBOperation {
	private DBOpenHelper dbOpenHelper;
	/**
	 * Reused by every method and holds only the connection of the call in progress, which that
	 * call closes before returning.
	 */
	private SQLiteDatabase db;
	private Context context;

	public DBOperation(Context context) {
		this.context = context;
		dbOpenHelper = new DBOpenHelper(context);

	}
	/**
	 * The name is bound as an argument rather than joined into the SQL text.
	 */
	public void insertAppInfo(String package_name) {
		db = dbOpenHelper.getWritableDatabase();
		db.execSQL(
				"insert into locked_list (package_name) values(?)",
				new String[] { package_name });
		db.close();
	}
	public void deleteAppInfo(String package_name) {
		db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from locked_list where package_name=?",
				new String[] { package_name });
		db.close();
	}
	/**
	 * Returns true when at least one row matches the package name and false otherwise; both
	 * branches close the cursor and the database first.
	 */
	public boolean queryAppInfo(String package_name){
		boolean result=true;
		db=dbOpenHelper.getReadableDatabase();
		Cursor cursor=db.rawQuery("select * from locked_list where package_name=?",new String[]{package_name});
		if(cursor.getCount()>0){
			cursor.close();
			db.close();
		}else {
			cursor.close();
			db.close();
			result=false;
		}
		return  result;
	}
	/**
	 * Builds one AppInfo marked locked per launcher activity of each stored package. For example,
	 * with stored rows A and B where only A still resolves, the result holds A's entry and B's row
	 * is deleted. A package with two launcher activities yields two entries.
	 */
	public List<AppInfo> getData(){
		db=dbOpenHelper.getReadableDatabase();
		Cursor cursor=db.rawQuery("select * from locked_list",null);
		List<AppInfo> lockedList=new ArrayList<AppInfo>();
		List<String> removedList=new ArrayList<String>();
		while (cursor.moveToNext()){
			String packageName=cursor.getString(cursor.getColumnIndex("package_name"));
			PackageManager pm=context.getPackageManager();
			Intent intent=new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> resolveList=pm.queryIntentActivities(intent,0);
			int matchCount=0;
			for (ResolveInfo resolveInfo : resolveList) {
				if (resolveInfo.activityInfo.packageName.equals(packageName)) {
					AppInfo temp_AppInfo = new AppInfo();
					temp_AppInfo.setAppName(resolveInfo.loadLabel(pm).toString());
					temp_AppInfo.setAppIcon(resolveInfo.loadIcon(pm));
					temp_AppInfo.setLocked(true);
					temp_AppInfo.setPackageName(packageName);
					lockedList.add(temp_AppInfo);
					matchCount++;
				}	
			}
			// the app is no longer installed, drop it from the locked list
			if(matchCount==0){
				// Deleted once the cursor is closed, since deleteAppInfo closes the shared helper's
				// database.
				removedList.add(packageName);
			}
		}
		cursor.close();
		db.close();
		// Runs only after the cursor and database are closed, because each deleteAppInfo opens and
		// closes its own writable database.
		for (String packageName : removedList) {
			deleteAppInfo(packageName);
		}
		return lockedList;
	}
	public String[] getPackage(){
		db=dbOpenHelper.getReadableDatabase();
		Cursor cursor=db.rawQuery("select * from locked_list",null);
		// Sized from the row count, so an empty table gives an empty array and every slot is
		// filled by the loop.
		String[] packages = new String[cursor.getCount()];
		int i=0;
		while (cursor.moveToNext()){
			packages[i]=cursor.getString(cursor.getColumnIndex("package_name"));
			i++;
		}
		cursor.close();
		db.close();
		return packages;
	}
	public int getCount(){
		db=dbOpenHelper.getReadableDatabase();
		Cursor cursor=db.rawQuery("select count(*) from locked_list",null);
		int count=0;
		// count(*) returns a single row; if none is read, count stays 0.
		if(cursor.moveToFirst()){
			count=cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return count;
	}
}
