package com.project.mediacenter.database;

import android.content.Context;

import com.project.mediacenter.MyApp;

/**
 * Process-wide holder that creates the DBHelper lazily from a context supplied by setContext.
 */
public final class Database {

	private DBHelper mDatabase;
	private static Database mInstance;
	private Context mContext;

	public void setContext(Context c) {
		mContext = c;
	}

	public Context getContext() {
		return mContext;
	}

	public static synchronized Database getInstance() {
		if (mInstance == null) {
			mInstance = new Database();
		}
		return mInstance;
	}
	
	/**
	 * Closes the database and drops the singleton, so the next getInstance builds a new holder
	 * with no context set.
	 */
	public void clearInstance()
	{
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
		mContext = null;
		mInstance = null;
	}

	/**
	 * setContext must have been called first. Otherwise the app is force-exited and an exception
	 * is thrown.
	 */
	public void createDatabase() throws RuntimeException {
		if (mContext == null) {
			MyApp.forceExit();
			throw (new RuntimeException("DatabaseService ->mContext was null"));
		}
		if (mDatabase == null) {
			mDatabase = new DBHelper(mContext);
		}
	}

	/**
	 * Not synchronized, so concurrent first calls can each build a DBHelper.
	 */
	public DBHelper db() {
		if (mDatabase == null) {
			createDatabase();
		}
		return mDatabase;
	}
}
