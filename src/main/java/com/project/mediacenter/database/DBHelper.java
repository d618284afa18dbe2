/*
 * Keeps playlist names, playlist entries, the last-played list and download records in one SQLite
 * database, opened writable in the constructor and held in db for every later call. Playlist
 * methods format quoted values through escape into where clauses and pass them to wrappers that
 * catch SQLiteException and return -1, false or null instead of throwing. Download records in the
 * downloaded table are matched by url: addObject deletes the same url before inserting, setObject
 * updates it, and the getters copy rows into DownloadObject through fillObjectInfo. onCreate
 * builds all four tables, and onUpgrade rebuilds only the playlist tables.
 */
package com.project.mediacenter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.project.mediacenter.MyApp;
import com.project.mediacenter.common.Common;
import com.project.mediacenter.common.DataEntity;
import com.project.mediacenter.common.Define;
import com.project.mediacenter.common.DownloadObject;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * These negative codes cannot be confused with the non-negative row counts that delete
	 * returns. DB_INVALID_PARAMETER comes back from dbMD_delete_by_uri and both dbMD_delete
	 * overloads when an argument is null.
	 */
	public static final int DB_OK = 0;
	public static final int DB_INVALID_PARAMETER = -101;
	public static final int DB_RECORD_EXIST = -100;
	public static final int DB_CLASS_NAME_SAME_AS_SYSTEM = -102;

	/**
	 * Values stored in the type column; dbPIL_addInTran writes TYPE_AUDIO for every row.
	 */
	public static final String TYPE_AUDIO = "audio";
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_READ = "read";
	/**
	 * Column names used across the playlist tables. They are public so callers can read columns
	 * from the cursors that queryClass, dbMD_query_by_cn and dbPIL_query return, which select all
	 * columns.
	 */
	public static final String FIELD_CLASS = "class";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_URI = "uri";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_NAME = "name";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, which drops and
	 * recreates the playlist tables.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "kxMusic.db";
	private static final String TABLE_DOWNLOADED = "downloaded"; // 表名
	private static final String TABLE_PLAY_CLASS = "playclass";
	private static final String TABLE_PLAY_PLAYLIST = "playlist";
	private static final String TABLE_PLAY_LAST_PLAYLIST = "last_playlist"; // 上次播放的列表

	public static final String FIELD_RESERVE_1 = "reserve_1";
	public static final String FIELD_RESERVE_2 = "reserve_2";
	public static final String FIELD_RESERVE_3 = "reserve_3";

	/**
	 * Columns of the downloaded table. DOWNLOADED_PROJECTION lists them in the order that
	 * fillObjectInfo's indexes assume: 0 is id, 1 is name, and so on through 10, progress.
	 * Inserting or reordering a column there shifts every getter.
	 */
	private final String FIELD_ID = "id"; // 顺序号
	private final String FIELD_DESTINATION = "destination"; // 描述
	private final String FIELD_DOWNLOAD_DATE = "download_date"; // 下载日期
	private final String FIELD_FILENAME = "filename"; // 文件名
	private final String FIELD_URL = "url"; // 下载网址
	private final String FIELD_AUTHOR = "author"; // 作者
	private final String FIELD_DURATION = "duration"; // 歌曲时长
	private final String FIELD_FILESIZE = "filesize"; // 文件大小
	private final String FIELD_STATUS = "status"; // 状态
	private final String FIELD_PROGRESS = "progress"; // 当前下载进度

	// 记录字段
	private final String[] DOWNLOADED_PROJECTION = new String[] { FIELD_ID,
			FIELD_NAME, FIELD_DESTINATION, FIELD_DOWNLOAD_DATE,
			FIELD_FILENAME, FIELD_URL, FIELD_AUTHOR, FIELD_DURATION,
			FIELD_FILESIZE, FIELD_STATUS, FIELD_PROGRESS };

	/**
	 * Set once in the constructor and set to null by close; every method below uses it directly,
	 * so none may be called after close.
	 */
	private SQLiteDatabase db;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		Log.d("DownloadDatabaseHelper", "DBHelper -> get writable db");

		try {
			// getWritableDatabase runs onCreate or onUpgrade first when the file is new or older
			// than DATABASE_VERSION, so the tables exist before any method uses db.
			db = getWritableDatabase();
		} catch (SQLiteException e) {
			// 无法打开数据库时结束程序
			MyApp.forceExit();
		}
	}

	@Override
	public void close() {
		Log.d("DownloadDatabaseHelper", "close()");
		if (db != null) {
			Log.d("DownloadDatabaseHelper", "db is not null , close it");
			db.close();
			db = null;
		}
		// db is closed and cleared first; super.close then releases the helper's own cached
		// database object.
		super.close();
	}

	// Doubles single quotes so a value can be placed inside '...' in a where clause
	private static String escape(String value) {
		// Example: O'Neil becomes O''Neil, which SQLite reads inside the quotes as the single
		// value O'Neil.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Drops and rebuilds playclass, playlist and last_playlist on the open db, discarding their
	 * rows; the downloaded table is left as it is.
	 */
	private void reCreateDbByTest() {
		Log.d("DownloadDatabaseHelper", "reCreateDbByTest");

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAY_CLASS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAY_PLAYLIST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAY_LAST_PLAYLIST);

		final String DICNAME_PLAY_CLASS = "CREATE TABLE " + TABLE_PLAY_CLASS
				+ " (" + FIELD_ID + " INTEGER PRIMARY KEY," + FIELD_TYPE
				+ " TEXT," + FIELD_CLASS + " TEXT" + ");";
		// id, type.class.uri.name.date.reserve_1,reserve_2,reserve_3
		final String DICNAME_PLAY_PLAYLIST_AUDIO = "CREATE TABLE "
				+ TABLE_PLAY_PLAYLIST + " (" + FIELD_ID
				+ " INTEGER PRIMARY KEY," + FIELD_TYPE + " TEXT," + FIELD_CLASS
				+ " TEXT," + FIELD_URI + " TEXT," + FIELD_NAME
				+ " TEXT," + FIELD_DATE + " TEXT," + FIELD_RESERVE_1 + " TEXT,"
				+ FIELD_RESERVE_2 + " TEXT," + FIELD_RESERVE_3 + " TEXT" + ");";
		// last_playlist has no id column, so no key tells duplicate rows apart, and dbPIL_query
		// reads rows without an ORDER BY.
		final String DICNAME_PLAY_LAST_LIST = "CREATE TABLE "
				+ TABLE_PLAY_LAST_PLAYLIST + " (" + FIELD_TYPE + " TEXT,"
				+ FIELD_URI + " TEXT," + FIELD_NAME + " TEXT,"
				+ FIELD_RESERVE_1 + " TEXT," + FIELD_RESERVE_2 + " TEXT,"
				+ FIELD_RESERVE_3 + " TEXT" + ");";

		db.execSQL(DICNAME_PLAY_CLASS);
		db.execSQL(DICNAME_PLAY_PLAYLIST_AUDIO);
		db.execSQL(DICNAME_PLAY_LAST_LIST);
	}

	/**
	 * Creates the playlist tables and the downloaded table that the object methods use.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS matters because onUpgrade calls onCreate without dropping downloaded.
		// Download records therefore survive an upgrade, while the playlist tables, created
		// without it, must be dropped first.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOADED + " (" + FIELD_ID
				+ " INTEGER PRIMARY KEY," + FIELD_NAME + " TEXT," + FIELD_DESTINATION + " TEXT,"
				+ FIELD_DOWNLOAD_DATE + " TEXT," + FIELD_FILENAME + " TEXT," + FIELD_URL + " TEXT,"
				+ FIELD_AUTHOR + " TEXT," + FIELD_DURATION + " TEXT," + FIELD_FILESIZE + " TEXT,"
				+ FIELD_STATUS + " INTEGER," + FIELD_PROGRESS + " INTEGER" + ");");
		final String DICNAME_PLAY_CLASS = "CREATE TABLE " + TABLE_PLAY_CLASS
				+ " (" + FIELD_ID + " INTEGER PRIMARY KEY," + FIELD_TYPE
				+ " TEXT," + FIELD_CLASS + " TEXT" + ");";
		// id, type.class.uri.name.date.reserve_1,reserve_2,reserve_3
		final String DICNAME_PLAY_PLAYLIST_AUDIO = "CREATE TABLE "
				+ TABLE_PLAY_PLAYLIST + " (" + FIELD_ID
				+ " INTEGER PRIMARY KEY," + FIELD_TYPE + " TEXT," + FIELD_CLASS
				+ " TEXT," + FIELD_URI + " TEXT," + FIELD_NAME
				+ " TEXT," + FIELD_DATE + " TEXT," + FIELD_RESERVE_1 + " TEXT,"
				+ FIELD_RESERVE_2 + " TEXT," + FIELD_RESERVE_3 + " TEXT" + ");";
		final String DICNAME_PLAY_LAST_LIST = "CREATE TABLE "
				+ TABLE_PLAY_LAST_PLAYLIST + " (" + FIELD_TYPE + " TEXT,"
				+ FIELD_URI + " TEXT," + FIELD_NAME + " TEXT,"
				+ FIELD_RESERVE_1 + " TEXT," + FIELD_RESERVE_2 + " TEXT,"
				+ FIELD_RESERVE_3 + " TEXT" + ");";

		db.execSQL(DICNAME_PLAY_CLASS);
		db.execSQL(DICNAME_PLAY_PLAYLIST_AUDIO);
		db.execSQL(DICNAME_PLAY_LAST_LIST);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
		// Any stored version other than DATABASE_VERSION falls to default, which drops only the
		// three playlist tables, losing their rows, and lets onCreate rebuild them.
		switch (oldversion) {
		case DATABASE_VERSION:
			break;
		default:
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAY_CLASS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAY_PLAYLIST);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAY_LAST_PLAYLIST);
			onCreate(db);
			break;
		}
	}

	/**
	 * Returns null instead of throwing when the query fails. Callers of queryClass,
	 * dbMD_query_by_cn and dbPIL_query must check for null and close the cursor they receive.
	 */
	public Cursor query(String sTableName, String[] sColums,
			String sWhereClause, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		Cursor c = null;
		try {
			c = db.query(sTableName, sColums, sWhereClause, selectionArgs,
					groupBy, having, orderBy, limit);
		} catch (SQLiteException e) {
		}
		return c;
	}

	/**
	 * insertOrThrow makes constraint and SQL errors reach the catch; the result is the new row id,
	 * or -1 on failure.
	 */
	private long insert(String sTableName, ContentValues values) {
		long rowId = -1;
		try {
			rowId = db.insertOrThrow(sTableName, null, values);
		} catch (SQLiteException e) {
			Log.e("DownloadDatabaseHelper",
					"Could not insert the reocrd to database", e);
		}
		return rowId;
	}

	/**
	 * A null where clause deletes every row, which dbPIL_clear relies on. Returns the number of
	 * rows deleted, or -1 if SQLite throws.
	 */
	private int delete(String sTableName, String sWhereClause) {
		int rowId = -1;
		try {
			rowId = db.delete(sTableName, sWhereClause, null);
		} catch (SQLiteException e) {
			Log.e("DownloadDatabaseHelper",
					"Could not delete record from database", e);
		}
		return rowId;
	}

	/**
	 * The where clause arrives fully formatted, so no bind arguments are passed. Returns the rows
	 * changed, 0 when nothing matched, or -1 on SQLiteException.
	 */
	private int update(String sTableName, String sWhereClause,
			ContentValues values) {
		int rowId = -1;
		try {
			rowId = db.update(sTableName, values, sWhereClause, null);
		} catch (SQLiteException e) {
			Log.e("DownloadDatabaseHelper",
					"Could not udpate record from database", e);
		}

		return rowId;
	}

	/**
	 * Selects only the id column and reports whether at least one row matched. A SQLiteException,
	 * such as one from a malformed clause, yields false, and a non-null cursor is closed in
	 * finally.
	 */
	private boolean isExist(String sTableName, String sWhereClause) {
		boolean isExist = false;
		Cursor c = null;
		try {
			Log.e("DownloadDatabaseHelper", "isExist->Table Name:"
					+ sTableName + "     clause:" + sWhereClause);
			c = db.query(sTableName, new String[] { FIELD_ID }, sWhereClause,
					null, null, null, null, null);
			if (c != null) {
				Log.e("DownloadDatabaseHelper",
						"query was success and count is:" + c.getCount());
				if (c.getCount() != 0) {
					isExist = true;
				} else {
					isExist = false;
				}
			}
		} catch (SQLiteException e) {
			isExist = false;
		} finally {
			if (c != null)
				c.close();
		}
		return isExist;
	}

	/**
	 * Returns every playclass row with all columns and no ORDER BY, or null if the query fails.
	 */
	public Cursor queryClass() {
		return query(TABLE_PLAY_CLASS, null, null, null, null, null, null, null);
	}

	/***
	 * 插入播放的class名
	 * 
	 * @param sType
	 *            TYPE_AUDIO or TYPE_VIDEO
	 * @param sClass
	 *            list name
	 * @return
	 */
	public long dbCN_insert(String sType, String sClass) {
		// playclass has no unique constraint on type and class, so inserting the same pair twice
		// creates two rows; dbCN_isExist can check beforehand.
		ContentValues values = new ContentValues();
		values.put(FIELD_TYPE, sType);
		values.put(FIELD_CLASS, sClass);

		return insert(TABLE_PLAY_CLASS, values);
	}

	/***
	 * 删除list name
	 * 
	 * @param sType
	 * @param sClass
	 * @return
	 */
	public int dbCN_delete(String sType, String sClass) {
		// Removes only the name rows from playclass. Playlist entries in that class stay;
		// dbMD_delete(sType, sClass) removes those.
		String whereClause = String.format("%s='%s' and %s='%s'", FIELD_TYPE,
				escape(sType), FIELD_CLASS, escape(sClass));
		return delete(TABLE_PLAY_CLASS, whereClause);
	}

	/***
	 * 更新list name 名称
	 * 
	 * @param sType
	 * @param sClass
	 *            原list name
	 * @param sNewClass
	 *            新list name
	 * @return
	 */
	public int dbCN_update(String sType, String sClass, String sNewClass) {
		// Renames only the playclass row. dbMD_update_cn renames the class on the matching
		// playlist entries, so both calls are needed to keep the two tables matching.
		String whereClause = String.format("%s='%s' and %s='%s'", FIELD_TYPE,
				escape(sType), FIELD_CLASS, escape(sClass));
		ContentValues values = new ContentValues();
		values.put(FIELD_CLASS, sNewClass);
		return update(TABLE_PLAY_CLASS, whereClause, values);
	}

	/***
	 * 是否存在相同的list name
	 * 
	 * @param sType
	 * @param sClass
	 * @return
	 */
	public boolean dbCN_isExist(String sType, String sClass) {
		String whereClause = String.format("%s='%s' and %s='%s'", FIELD_TYPE,
				escape(sType), FIELD_CLASS, escape(sClass));
		Log.e("DownloadDatabaseHelper", "isExistClass->" + whereClause);
		return isExist(TABLE_PLAY_CLASS, whereClause);
	}

	/***
	 * 获取指定list name 中的媒体个数
	 * 
	 * @param sType
	 *            TYPE_AUDIO or TYPE_VIDEO
	 * @param sClass
	 * @return
	 */
	public int dbCN_get_media_count(String sType, String sClass) {
		// Counts the playlist rows of this type and class by the size of an id-only cursor; 0 when
		// nothing matches or the query fails.
		String whereClause = String.format("%s='%s' and %s='%s'", FIELD_TYPE,
				escape(sType), FIELD_CLASS, escape(sClass));

		Cursor c = null;
		int nRet = 0;
		try {
			c = db.query(TABLE_PLAY_PLAYLIST, new String[] { FIELD_ID },
					whereClause, null, null, null, null, null);
			if (c != null) {
				nRet = c.getCount();
			}
		} catch (SQLiteException e) {
			nRet = 0;
		} finally {
			if (c != null)
				c.close();
		}
		return nRet;
	}

	/***
	 * 插入媒体到指定list name中
	 * 
	 * @param sType
	 *            TYPE_AUDIO or TYPE_VIDEO
	 * @param sClass
	 *            list name
	 * @param sUri
	 *            文件Uri
	 * @param sDate
	 * @param sName
	 * @return
	 */
	public long dbMD_insert(String sType, String sClass, String sUri,
			String sDate, String sName) {
		// The date column is what dbMD_query_by_cn sorts on, so a missing date is filled with the
		// current formatted time rather than stored as null.
		String date = sDate;
		if (date == null) {
			date = Common.formatDateTime();
		}
		ContentValues values = new ContentValues();
		values.put(FIELD_TYPE, sType);
		values.put(FIELD_CLASS, sClass);
		values.put(FIELD_URI, sUri);
		values.put(FIELD_DATE, date);
		values.put(FIELD_NAME, sName);

		return insert(TABLE_PLAY_PLAYLIST, values);
	}

	/***
	 * 删除Uri
	 * 
	 * @param sType
	 * @param sUri
	 * @return
	 */
	public int dbMD_delete_by_uri(String sType, String sUri) {
		// The null checks come before escape because String.format would otherwise write the text
		// null into the clause. This variant deletes the uri from every class of the type.
		if ((sType == null) || (sUri == null))
			return DB_INVALID_PARAMETER;

		String whereClause = String.format("%s='%s' and %s='%s'", FIELD_TYPE,
				escape(sType), FIELD_URI, escape(sUri));
		return delete(TABLE_PLAY_PLAYLIST, whereClause);
	}

	/***
	 * 删除指定list name和uri 的媒体
	 * 
	 * @param sType
	 *            TYPE_AUDIO or TYPE_VIDEO
	 * @param sClass
	 *            list name
	 * @param sUri
	 *            文件Uri
	 * @return
	 */
	public int dbMD_delete(String sType, String sClass, String sUri) {
		if ((sType == null) || (sClass == null) || (sUri == null))
			return DB_INVALID_PARAMETER;

		// Deletes the uri from this one class only; the same uri in other classes of the type
		// stays.
		String whereClause = String.format("%s='%s' and %s='%s' and %s='%s'",
				FIELD_TYPE, escape(sType), FIELD_CLASS, escape(sClass),
				FIELD_URI, escape(sUri));
		return delete(TABLE_PLAY_PLAYLIST, whereClause);
	}

	/***
	 * 删除指定list name中的所有媒体
	 * 
	 * @param sType
	 *            TYPE_AUDIO or TYPE_VIDEO
	 * @param sClass
	 * @return
	 */
	public int dbMD_delete(String sType, String sClass) {
		if ((sType == null) || (sClass == null))
			return DB_INVALID_PARAMETER;

		// Empties the class for this type, but its name row in playclass stays.
		String whereClause = String.format("%s='%s' and %s='%s'", FIELD_TYPE,
				escape(sType), FIELD_CLASS, escape(sClass));
		return delete(TABLE_PLAY_PLAYLIST, whereClause);
	}

	/***
	 * 更新指定uri的媒体的date字段
	 * 
	 * @param sType
	 * @param sUri
	 * @param sNewDate
	 * @return
	 */
	public int dbMD_update_date_by_uri(String sType, String sUri,
			String sNewDate) {
		// Changes the date of the uri in every class of this type and returns the rows changed;
		// dbMD_update_date_by_uri_cn limits this to one class.
		String whereClause = String.format("%s='%s' and %s='%s'", FIELD_TYPE,
				escape(sType), FIELD_URI, escape(sUri));
		ContentValues values = new ContentValues();
		values.put(FIELD_DATE, sNewDate);

		return update(TABLE_PLAY_PLAYLIST, whereClause, values);
	}

	/***
	 * 更新指定list name中uri的媒体的date字段
	 * 
	 * @param sType
	 *            TYPE_AUDIO or TYPE_VIDEO
	 * @param sClass
	 *            list name
	 * @param sUri
	 * @param sNewDate
	 * @return
	 */
	public int dbMD_update_date_by_uri_cn(String sType, String sClass,
			String sUri, String sNewDate) {
		String whereClause = String.format("%s='%s' and %s='%s' and %s='%s'",
				FIELD_TYPE, escape(sType), FIELD_CLASS, escape(sClass),
				FIELD_URI, escape(sUri));
		ContentValues values = new ContentValues();
		values.put(FIELD_DATE, sNewDate);

		return update(TABLE_PLAY_PLAYLIST, whereClause, values);
	}

	/***
	 * 更新uri的class
	 * 
	 * @param sType
	 *            TYPE_AUDIO or TYPE_VIDEO
	 * @param sUri
	 * @param sNewClass
	 * @return
	 */
	public int dbMD_update_cn_by_uri(String sType, String sUri, String sNewClass) {
		// Moves every playlist entry with this type and uri to sNewClass, whatever class it was
		// in, and returns the rows changed.
		String whereClause = String.format("%s='%s' and %s='%s'", FIELD_TYPE,
				escape(sType), FIELD_URI, escape(sUri));
		ContentValues values = new ContentValues();
		values.put(FIELD_CLASS, sNewClass);
		Log.d("TAG", "v->" + whereClause + "       -> " + sNewClass);
		return update(TABLE_PLAY_PLAYLIST, whereClause, values);
	}

	/***
	 * 更新list name
	 * 
	 * @param sType
	 *            TYPE_AUDIO or TYPE_VIDEO
	 * @param sOldClass
	 *            list name
	 * @param sNewClass
	 *            list name
	 * @return
	 */
	public int dbMD_update_cn(String sType, String sOldClass, String sNewClass) {
		// Example: renaming audio class A to B changes the class of every audio row in A, leaving
		// B's existing rows and other types untouched.
		String whereClause = String.format("%s='%s' and %s='%s'", FIELD_TYPE,
				escape(sType), FIELD_CLASS, escape(sOldClass));
		ContentValues values = new ContentValues();
		values.put(FIELD_CLASS, sNewClass);
		return update(TABLE_PLAY_PLAYLIST, whereClause, values);
	}

	/***
	 * 获取指定list name中的所有媒体
	 * 
	 * @param sType
	 *            TYPE_AUDIO or TYPE_VIDEO
	 * @param sClass
	 *            list name
	 * 
	 * @return
	 */
	public Cursor dbMD_query_by_cn(String sType, String sClass) {
		// date is a TEXT column, so DESC orders the rows by string comparison of the stored date
		// text.
		String whereClause = String.format("%s='%s' and %s='%s'", FIELD_TYPE,
				escape(sType), FIELD_CLASS, escape(sClass));
		return query(TABLE_PLAY_PLAYLIST, null, whereClause, null, null, null,
				FIELD_DATE + " DESC", null);
	}

	/***
	 * 指定类型的列表中是否存在uri
	 * 
	 * @param sType
	 * @param sUri
	 * @return
	 */
	public boolean dbMD_isExist(String sType, String sUri) {
		// Matches the uri in any class of the type; the three-argument overload below adds the
		// class.
		String whereClause = String.format("%s='%s' and %s='%s'", FIELD_TYPE,
				escape(sType), FIELD_URI, escape(sUri));
		return isExist(TABLE_PLAY_PLAYLIST, whereClause);
	}

	/***
	 * 指定类型 的list name中共是否存在uri
	 * 
	 * @param sType
	 *            TYPE_AUDIO or TYPE_VIDEO
	 * @param sClass
	 *            list name
	 * @param sUri
	 *            文件路径
	 * @return
	 */
	public boolean dbMD_isExist(String sType, String sClass, String sUri) {
		String whereClause = String.format("%s='%s' and %s='%s' and %s='%s'",
				FIELD_TYPE, escape(sType), FIELD_CLASS, escape(sClass),
				FIELD_URI, escape(sUri));
		return isExist(TABLE_PLAY_PLAYLIST, whereClause);
	}

	/***
	 * 指定类型 的list name中共是否存在uri，但不在“最近播放”列表中
	 * 
	 * @param sType
	 *            TYPE_AUDIO or TYPE_VIDEO
	 * @param sUri
	 *            文件路径
	 * @return
	 */
	public boolean dbMD_isExistNotInRecently(String sType, String sUri) {
		// class != ? and type = ? and uri = ?
		String whereClause = String.format("%s != '%s' and %s='%s' and %s='%s'",
				FIELD_CLASS, Define.LIST_PLAYLIST_SUB_ITEM[1], FIELD_TYPE,
				escape(sType), FIELD_URI, escape(sUri));
		// True when the uri appears under this type in any class other than the one named by
		// Define.LIST_PLAYLIST_SUB_ITEM[1], which the class != condition excludes.
		return isExist(TABLE_PLAY_PLAYLIST, whereClause);
	}

	/**
	 * 清除上一次播放的列表
	 */
	public void dbPIL_clear() {
		// dbPIL_addInTran only appends, so clearing first keeps entries from piling up across
		// saves.
		delete(TABLE_PLAY_LAST_PLAYLIST, null);
	}

	/**
	 * 从上一次播放列表添加记录，列表项存放在scanfiles中
	 * 
	 * @param scanFiles
	 */
	public void dbPIL_addInTran(ArrayList<DataEntity> scanFiles) {
		// All inserts share one transaction and commit once. db.insert returns -1 instead of
		// throwing for a row that fails, so that row is skipped. Example: three entries give three
		// rows of type audio, with uri set to path and name set to displayname.
		try {
			db.beginTransaction();

			int n = scanFiles.size();
			for (int i = 0; i < n; i++) {
				ContentValues values = new ContentValues();
				values.put(FIELD_TYPE, TYPE_AUDIO);
				values.put(FIELD_URI, scanFiles.get(i).path);
				values.put(FIELD_NAME, scanFiles.get(i).displayname);

				db.insert(TABLE_PLAY_LAST_PLAYLIST, null, values);
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLiteException e) {
		}
	}

	/**
	 * 获取上一次播放的列表
	 */
	public Cursor dbPIL_query() {
		return query(TABLE_PLAY_LAST_PLAYLIST, null, null, null, null, null,
				null, null);
	}

	/**
	 * Inserts the information as a new record into database.
	 * 
	 * An existing record with the same url is deleted first.
	 * 
	 * @param info
	 *            the download information to insert to database
	 * @return true if the record was inserted successfully.
	 */
	public boolean addObject(DownloadObject info) {
		// 如果已经存在，则先删除
		deleteObject(info);
		// Deleting by url first keeps one downloaded row per url for records added through this
		// method. The stored download date is the current formatted time rather than
		// info.mDateTime. The result is true only when insertOrThrow succeeds.
		boolean resonseBool = false;
		try {
			ContentValues values = new ContentValues();
			values.put(FIELD_NAME, info.mName);
			values.put(FIELD_DESTINATION, info.mDescription);
			values.put(FIELD_DOWNLOAD_DATE, Common.formatDateTime());
			// setObject applies the same removeFileSuffix, so both paths store the file name in
			// the same form.
			values.put(FIELD_FILENAME, Common.removeFileSuffix(info.mSaveFileName));
			values.put(FIELD_URL, info.mUrl);
			values.put(FIELD_AUTHOR, info.mAuthor);
			values.put(FIELD_DURATION, info.mDuration);
			values.put(FIELD_FILESIZE, info.mFileSize);
			values.put(FIELD_STATUS, info.mStatus);
			values.put(FIELD_PROGRESS, info.mProgress);
			db.insertOrThrow(TABLE_DOWNLOADED, null, values);
			resonseBool = true;
		} catch (SQLiteException e) {
			Log.e("DownloadDatabaseHelper",
					"Could not insert the reocrd to database", e);
		}

		return resonseBool;
	}

	/**
	 * Delete the record from database.
	 * 
	 * @param info
	 *            the download information whose record is deleted
	 */
	public void deleteObject(DownloadObject info) {
		try {
			// Matches by url alone, so every row with that url is removed; a failure is logged and
			// otherwise ignored.
			String whereClause = String.format("%s='%s'", FIELD_URL, escape(info.mUrl));
			db.delete(TABLE_DOWNLOADED, whereClause, null);
		} catch (SQLiteException e) {
			Log.e("DownloadDatabaseHelper",
					"Could not delete record from database", e);
		}
	}

	/**
	 * Update the record of database.
	 * 
	 * @param info
	 *            the download information to update to database
	 */
	public void setObject(DownloadObject info) {
		try {
			// Only the date, file name, size, status and progress change; name, description,
			// author and duration keep their inserted values. When no row has this url, nothing is
			// written.
			String whereClause = String.format("%s='%s'", FIELD_URL, escape(info.mUrl));

			ContentValues values = new ContentValues();
			values.put(FIELD_DOWNLOAD_DATE, info.mDateTime);
			values.put(FIELD_FILENAME,
					Common.removeFileSuffix(info.mSaveFileName));
			values.put(FIELD_FILESIZE, info.mFileSize);
			values.put(FIELD_STATUS, info.mStatus);
			values.put(FIELD_PROGRESS, info.mProgress);
			db.update(TABLE_DOWNLOADED, values, whereClause, null);
		} catch (SQLiteException e) {
			Log.e("DownloadDatabaseHelper",
					"Could not udpate record from database", e);
		}
	}

	// Fill the download information from the current cursor row
	private void fillObjectInfo(DownloadObject info, Cursor c) {
		// Indexes 1 to 10 follow DOWNLOADED_PROJECTION and skip id at 0, so the cursor must come
		// from a query with that projection and be positioned on a row.
		info.mName = c.getString(1);
		info.mDescription = c.getString(2);
		info.mDateTime = c.getString(3);
		info.mSaveFileName = c.getString(4);
		info.mUrl = c.getString(5);
		info.mAuthor = c.getString(6);
		info.mDuration = c.getString(7);
		info.mFileSize = c.getString(8);
		info.mStatus = c.getInt(9);
		info.mProgress = c.getLong(10);
	}

	/**
	 * Finds and returns the record of the file from database.
	 * 
	 * @param url
	 *            the url of the download file
	 * @return the download information retrieved from the database
	 */
	public DownloadObject getObject(String url) {
		// Returns the first row with this url, or null when none matches or the query fails.
		DownloadObject info = null;
		Cursor c = null;
		try {
			String whereClause = String.format("%s='%s'", FIELD_URL, escape(url));
			c = db.query(TABLE_DOWNLOADED, DOWNLOADED_PROJECTION, whereClause,
					null, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				info = new DownloadObject();
				fillObjectInfo(info, c);
			}
		} catch (SQLiteException e) {
			Log.e("DownloadDatabaseHelper", "Could not load data from database",
					e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return info;
	}

	/**
	 * Retrieves all records with the given status, newest first.
	 */
	public ArrayList<DownloadObject> getObjects(int status) {
		ArrayList<DownloadObject> vObject = new ArrayList<DownloadObject>();
		Cursor c = null;

		try {
			// status is an integer, so it is formatted unquoted with %d; for example, status 2
			// gives the clause status=2.
			String whereClause = String.format("%s=%d", FIELD_STATUS, status);
			String orderby = String.format("%s DESC", FIELD_ID);
			c = db.query(TABLE_DOWNLOADED, DOWNLOADED_PROJECTION, whereClause,
					null, null, null, orderby, null);
			if (c != null) {
				// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop runs zero
				// times and an empty list is returned. On failure, the list holds the rows read so
				// far.
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					DownloadObject info = new DownloadObject();
					fillObjectInfo(info, c);
					vObject.add(info);
				}
			}
		} catch (SQLiteException e) {
			Log.e("DownloadDatabaseHelper", "Could not load data from database",
					e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return vObject;
	}

	/**
	 * Retrieves all records whose status is not success, newest first.
	 * 
	 * @return an array of download informations retrieved from database
	 */
	public ArrayList<DownloadObject> getLastObjects() {
		// Stays null if the query throws before the list is created, so callers can get null as
		// well as an empty list.
		ArrayList<DownloadObject> vObject = null;
		Cursor c = null;
		try {
			// 去除下载成功的记录
			String whereClause = String.format("%s!=%d", FIELD_STATUS,
					Define.OBJECT_STATUS_SUCCESS);
			String orderby = String.format("%s DESC", FIELD_ID);
			c = db.query(TABLE_DOWNLOADED, DOWNLOADED_PROJECTION, whereClause,
					null, null, null, orderby, null);
			// Sizing the list by getCount avoids regrowth; the clause above has already excluded
			// rows whose status equals Define.OBJECT_STATUS_SUCCESS.
			vObject = new ArrayList<DownloadObject>(c.getCount());
			// On an empty cursor, moveToFirst returns false and isAfterLast is true, so the while
			// loop is skipped.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				DownloadObject info = new DownloadObject();
				fillObjectInfo(info, c);
				String sLog = "from db->size:" + info.mFileSize + " progress:"
						+ info.mProgress + " status:" + info.mStatus;
				Log.d("DownloadDatabaseHelper", sLog);
				vObject.add(info);
				c.moveToNext();
			}
		} catch (SQLiteException e) {
			Log.e("DownloadDatabaseHelper", "Could not load data from database",
					e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return vObject;
	}
}
