package com.project.mediacenter.database;

import android.content.Context;

import com.project.mediacenter.MyApp;

/**
 * Process-wide holder that creates the DBHelper lazily from a context supplied by setContent.
 */
public final class Database {

	private DBHelper mDatabase;
	private static Database mintance;
	private Context mContent;

	public void setContent(Context c) {
		mContent = c;
	}

	public Context getContent() {
		return mContent;
	}

	public static synchronized Database getInstance() {
		if (mintance == null) {
			mintance = new Database();
		}
		return mintance;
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
		mContent = null;
		mintance = null;
	}

	/**
	 * setContent must have been called first. Otherwise the app is force-exited and an exception
	 * is thrown.
	 */
	public void createDatabase() throws RuntimeException {
		if (mContent == null) {
			MyApp.forceExit();
			throw (new RuntimeException("DatabaseService ->mContent was null"));
		}
		if (mDatabase == null) {
			mDatabase = new DBHelper(mContent);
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
