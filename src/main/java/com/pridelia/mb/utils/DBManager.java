/*
 * Wraps one SQLite database, saas.db at version 1, behind a process-wide singleton. The helper
 * creates all tables and one view on first open. open stores the writable database in a static
 * field that every query, insert, delete and transaction method then uses. So open must come
 * before those methods, and after close they fail until open is called again. find builds an AND
 * of equality tests with bound arguments.
 */
package com.pridelia.mb.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库（消息缓存、用户信息、通讯录、已下载的附件）
 */
public class DBManager {
	private static final String DB_NAME = "saas.db";
	private static final int DB_VERSION = 1;
	private static DBManager instance;
	/**
	 * Static, so isOpen and every instance share it; it is null until open and again after close.
	 */
	private static SQLiteDatabase db;
	private DBHelper helper;

	private DBManager(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Only the first caller's context builds the helper; later contexts are ignored.
	 */
	public static synchronized DBManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBManager(context);
		}
		return instance;
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
		db = null;
	}

	public static boolean isOpen() {
		return db != null && db.isOpen();
	}

	/**
	 * Call begin, then setTransaction after the writes succeed, then endTransaction in a finally;
	 * ending without setTransaction rolls the writes back.
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}

	/** 标记事务成功 */
	public void setTransaction() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public void executeSql(String sql) {
		db.execSQL(sql);
	}

	/**
	 * 按 selectionColumns[i] = selectionArgs[i] 的条件查询
	 */
	public Cursor find(String table, String[] selectionColumns, String[] selectionArgs,
			String[] columns, String orderBy, String limit) {
		// Example: columns {msgId, isRead} give msgId=? and isRead=?, bound in order to
		// selectionArgs, so both arrays must have the same length.
		StringBuilder selection = new StringBuilder();
		for (int i = 0; i < selectionColumns.length; i++) {
			if (i > 0) {
				selection.append(" and ");
			}
			selection.append(selectionColumns[i]).append("=?");
		}
		return db.query(table, columns, selection.toString(), selectionArgs, null, null, orderBy, limit);
	}

	public Cursor findById(String table, String column, int id, String[] columns) {
		// The id is bound as its decimal string rather than spliced into the SQL.
		return db.query(table, columns, column + "=?", new String[] { String.valueOf(id) },
				null, null, null);
	}

	public Cursor findAll(String table, String[] columns) {
		return db.query(table, columns, null, null, null, null, null);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		// Returns the new row id, or -1 when SQLite rejects the row.
		return db.insert(table, nullColumnHack, values);
	}

	public long delete(String table, String column, int id) {
		// Removes every row whose column equals id and returns how many were removed.
		return db.delete(table, column + "=?", new String[] { String.valueOf(id) });
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * Runs only when saas.db does not exist yet, inside the helper's first getWritableDatabase
		 * call.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// 按位置插入的表（CacheManager）第一列为自增主键
			db.execSQL("create table message(id integer primary key autoincrement, typeName text, msgDate text,"
					+ " content text, msgId integer, appLink text, picUrl text, name text, approveCount integer,"
					+ " entId integer, isRead integer)");
			db.execSQL("create table logextra(id integer primary key autoincrement, msgId integer, jrzj text,"
					+ " mrjh text, xdth text, pjrname text, pjnr text)");
			db.execSQL("create table applyextra(id integer primary key autoincrement, msgId integer,"
					+ " fileName text, filePath text)");
			db.execSQL("create table shareextrafile(id integer primary key autoincrement, msgId integer,"
					+ " fileName text, filePath text, fileid integer, shareid integer)");
			db.execSQL("create table shareextrapic(id integer primary key autoincrement, msgId integer,"
					+ " picName text, picPath text, picid integer)");
			db.execSQL("create table msg_reply(id integer primary key autoincrement, app_id text, msgId integer,"
					+ " reply_content text, reply_time text, reply_user text, reply_tag text)");
			db.execSQL("create table user_info(id integer primary key autoincrement, username text,"
					+ " account text, filePath text)");
			// applyfilelist, sharefilelist, organization and user have no primary key, so repeated
			// inserts store duplicate rows.
			db.execSQL("create table applyfilelist(applyId integer, filepath text)");
			db.execSQL("create table sharefilelist(shareId integer, localpath text, internetpath text)");
			db.execSQL("create table organization(orgId integer, name text, orgLeader integer, pid integer,"
					+ " entId integer)");
			db.execSQL("create table user(userId integer, name text, moblePhone text, orgId integer,"
					+ " entId integer, sex text, email text, photo text, birth text, telephone text, rolename text)");
			// 联系人详情读的 addresslist：用户及其部门名
			db.execSQL("create view addresslist as select user.*, organization.name as orgname from user"
					+ " left join organization on organization.orgId = user.orgId and organization.entId = user.entId");
		}

		/**
		 * Empty: raising DB_VERSION would run this and leave every existing table as it is.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
