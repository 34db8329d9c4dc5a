/*
 * Stores received messages in a local SQLite table and reads them back, newest first, as
 * MessageInfo objects. saveMessage, delete and deleteAll each open the database, run one statement
 * and close it. getListMsg copies every row into a new Vector.
 */
package com.zalrorix.rdbase.message;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrorix.rdbase.message.contact.MessageInfo;

import java.util.Vector;

public class DatabaseManager extends SQLiteOpenHelper {
	// debug tag
	private static final String TAG = "DatabaseManager";
	// 数据库名字
	private static final String NAME = "ZM.db";
	// 数据库版本号
	private static final int VERSION = 3;
	// table
	private static final String TBL_MSG = "message";

	private void sysout(Object obj) {
	}

	/**
	 * @param context
	 */
	public DatabaseManager(Context context) {
		// Raising the version makes onUpgrade run on databases already created.
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLITE3
		// 创建消息信息表
		db.execSQL("CREATE TABLE " + TBL_MSG + " (" + "id"
				+ " integer primary key autoincrement, " + "content"
				+ " varchar(300)," + "datetime" + " varchar(15)," + "imgUrl"
				+ " varchar(300))");
	}

	/**
	 * Any version change drops the table and recreates it empty, so stored messages do not survive
	 * an upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 删表
		db.execSQL("DROP TABLE IF EXISTS " + TBL_MSG);
		// 重建
		onCreate(db);
	}

	/**
	 * 保存消息
	 * 
	 * @param msg
	 */
	public void saveMessage(MessageInfo msg) {
		// 得到实例
		SQLiteDatabase db = this.getWritableDatabase();
		// 保存信息
		db.execSQL("insert into " + TBL_MSG
				+ "(content, datetime, imgUrl) values(?,?,?)", new Object[] {
				msg.getContent(), msg.getDatetime(), msg.getImgUrl() });
		// 关闭
		db.close();
	}

	/**
	 * 删除一个
	 * 
	 * @param id
	 */
	public void delete(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// The id is bound as a parameter. An id that matches no row deletes nothing.
		db.execSQL("delete from " + TBL_MSG + " where id=?",
				new Integer[] { id });
		db.close();
	}

	/**
	 * 删除所有
	 */
	public void deleteAll() {
		SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL("delete from " + TBL_MSG);
		db.close();
	}

	/**
	 * 取MessageInfo信息集合
	 * 
	 * @param firstResult
	 * @param maxResult
	 * @return
	 */
	public Vector<MessageInfo> getListMsg(int firstResult, int maxResult) {
		Vector<MessageInfo> vector = new Vector<MessageInfo>(3);
		SQLiteDatabase db = this.getReadableDatabase();
		// Columns are read by position, so this depends on the order id, content, datetime, imgUrl
		// set in onCreate. Ordering by id descending puts the most recently inserted message
		// first.
		Cursor cursor = db.rawQuery("select * from " + TBL_MSG
				+ " order by id desc", null);
		while (cursor.moveToNext()) {
			MessageInfo msg = new MessageInfo();
			// The integer id is kept as a string on MessageInfo, and callers parse it back with
			// Integer.parseInt before delete.
			msg.setId(String.valueOf(cursor.getInt(0)));
			msg.setContent(cursor.getString(1));
			msg.setDatetime(cursor.getString(2));
			msg.setImgUrl(cursor.getString(3));
			vector.add(msg);
		}
		cursor.close();
		return vector;
	}

}
