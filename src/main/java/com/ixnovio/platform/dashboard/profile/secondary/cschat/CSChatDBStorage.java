/*
 * Keeps one user's service-chat messages in a SQLite table named after the uid, reached through a
 * DBHelper built in the constructor. save inserts or overwrites a row by id, delete removes one,
 * and getKeys, getValue and getValues read ids, one content string, or a page of CsChatModel
 * objects keyed by id. The who column stores 1 for service-side messages and 0 for the user's, and
 * getValues maps it back to the model's message type and display name.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnovio.platform.helper.DBHelper;
import com.ixnovio.platform.helper.KLog;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

public class CSChatDBStorage {
	private static final String TAG = "CSChatDBStorage";
	private static final String dbName = "kick9_dbstorage.db";
	private String tableName = "cs_chat_storage";
	private DBHelper dbHelper;
	
	/**
	 * uid must parse as a long: for "12345" the table is cs_chat_storage_12345 and dbNo is 12345 %
	 * 100 = 45. A failure here is only printed.
	 */
	public CSChatDBStorage(Context context, String uid) {
		tableName = tableName + "_" + uid;
		try {
			int dbNo = (int)(Long.valueOf(uid) % 100);
			String sql = "CREATE TABLE IF NOT EXISTS " + tableName + 
					" (id INTEGER, is_image INTEGER, thumb TEXT, content TEXT, who INTEGER, time TEXT, PRIMARY KEY (id))";
			dbHelper = new DBHelper(context, dbName, dbNo, tableName,sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delete(String key){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			// id is the primary key, so delete removes at most one row, and any count but 1 means
			// no row had that id.
			if(db.delete(tableName, "id=?", new String[] { key })!=1){
				KLog.d(TAG, "delete: didn't delete any rows for:"+key);
			};
		}catch(Exception e){
			KLog.w(TAG, "delete:"+e.getMessage());
		}
	}
	
	/**
	 * key is compared with the who column, so "1" yields the ids of service-side messages and "0"
	 * the user's; the set is empty on no match or on a read error.
	 */
	public Set<String> getKeys(String key) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(tableName, new String[] { "id" }, "who = ? ",
				new String[] { key }, null, null, null);
		
		Set<String> list = new HashSet<String>();
		try {
			if (cursor.moveToFirst()) {
				do {
					list.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			KLog.w(TAG, "query: " + e.getMessage());
		} finally {
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Returns only the content column (index 3 of the projection) of the matching row, or null
	 * when no row matches or the read fails.
	 */
	public String getValue(String id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(tableName, new String[] { "id", "is_image", "thumb", "content", "who", "time" }, "id = ?",
				new String[] { id }, null, null, null);
		try {
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				return cursor.getString(3);
			}
		} catch (Exception e) {
			KLog.w(TAG, "query: " + e.getMessage());
		} finally {
			cursor.close();
		}
		return null;
	}
	
	/**
	 * A negative beginIndex gives the newest limit rows; otherwise it gives the newest limit rows
	 * with id below beginIndex, for paging back. For ids 1 to 50, beginIndex 40 and limit 10 pick
	 * 39 down to 30, which the TreeMap then orders 30 to 39. Null means no rows matched.
	 */
	public TreeMap<Integer, CsChatModel> getValues(int beginIndex, int limit) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor cursor = null;
		if (beginIndex < 0) {
			cursor = db.query(tableName, new String[] {"*"}, null, null,
					null, null, "id desc", "0," + limit);
		} else {
			cursor = db.query(tableName, new String[] { "id", "is_image", "thumb", "content", "who", "time" }, "id < ?",
					new String[] { String.valueOf(beginIndex) }, null, null, "id desc", "0," + limit);
		}
		
		try {
			if (cursor.getCount() > 0) {
				TreeMap<Integer, CsChatModel> models = new TreeMap<Integer, CsChatModel>();
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					int isImage = cursor.getInt(cursor.getColumnIndex("is_image"));
					String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
					String content = cursor.getString(cursor.getColumnIndex("content"));
					int who = cursor.getInt(cursor.getColumnIndex("who"));
					String time = cursor.getString(cursor.getColumnIndex("time"));
					
					CsChatModel model = new CsChatModel();
					model.setImage(isImage == 1);
					model.setDate(time);
					model.setMsgType(who == 1);
					// Image rows carry their thumb value as the model's text instead of the
					// content column.
					model.setText(isImage == 1 ? thumb : content);
					model.setName(who == 1 ? "CS" : "You");
					models.put(id, model);
				}
				return models;
			}
		} catch (Exception e) {
			KLog.w(TAG, "query: " + e.getMessage());
		} finally {
			cursor.close();
		}
		
		return null;
	}
	
	/**
	 * Re-saving a message with an existing id overwrites that row rather than adding a second one.
	 */
	public void save(int id, boolean isImage, String thumb, String content, boolean isComMsg, String time){
		ContentValues values = new ContentValues();
		values.put("id",id);
		values.put("is_image",isImage ? 1 : 0);
		values.put("thumb",thumb);
		values.put("content",content);
		values.put("who",isComMsg ? 1 : 0);
		values.put("time",time);
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			db.beginTransaction();
			// replace
			db.replace(tableName, null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
		}catch(Exception e){
			KLog.d(TAG, "save: " + e.toString());
		}
	}
}
