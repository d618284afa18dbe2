/*
 * Application object that owns the one-time startup work and the single-thread executor it runs
 * on. initialize() stores the static context, reads the version code, prepares the database,
 * cancels any earlier run through clear() and queues an ATWInitialize task. That task loads
 * preferences, creates the database, calls Update.requireNewVersion and then posts MSG_SUCCESSED
 * to the caller's handler unless it was aborted. quit() also drops the database instance and the
 * static context, after which getContext() exits the process.
 */
package com.project.mediacenter;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;

import com.project.mediacenter.common.Common;
import com.project.mediacenter.common.Setting;
import com.project.mediacenter.common.Update;
import com.project.mediacenter.database.Database;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;


public class MyApp extends Application {



    /**
     * Null until initialize() runs and again after quit(); getContext() ends the process rather
     * than return null.
     */
    private static Context mContext = null;
    private ATWInitialize mATWInitialize;
    private ExecutorService mExecThreadTool;

    public static Context getContext() {
        if (mContext == null)
            MyApp.forceExit();

        return mContext;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        Log.d("TAG", "MyApp--->onCreate()");
        super.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static int mVersion = 0;

    public void initialize(Handler handler) {

        // Set first so that getContext() works for the rest of startup, including the dialogs that
        // read it.
        mContext = this;
        try {

            mVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        Common.checkFirst();

        Database.getInstance().setContext(this);

        // Aborts the task from any earlier call before creating a new one, so an older run stops
        // before it reaches its success message.
        clear();

        mATWInitialize = new ATWInitialize(handler);
        // A fresh executor is needed because clear() shut the previous one down.
        mExecThreadTool = Executors.newSingleThreadExecutor();
        executeRunnable(mATWInitialize);



    }

    public static void forceExit() {
        System.exit(0);
    }

    public void quit() {
        clear();
        Database.getInstance().clearInstance();
        mContext = null;
    }

    /**
     * shutdownNow interrupts the running task, and run() checks both the abort flag and the
     * interrupt flag, so either signal stops the success message; nulling both fields makes
     * repeated calls harmless.
     */
    public void clear() {
        if (mATWInitialize != null) {
            mATWInitialize.abort();
            mATWInitialize = null;
        }
        if (mExecThreadTool != null) {
            mExecThreadTool.shutdownNow();
            mExecThreadTool = null;
        }

    }

    public class ATWInitialize implements Runnable {
        /**
         * Volatile because abort() is called from the main thread while run() reads the flag on
         * the executor thread.
         */
        private volatile boolean mAbort = false;
        Handler mHandler;

        public ATWInitialize(Handler handler) {
            mHandler = handler;
        }

        public void abort() {
            mAbort = true;
        }

        @Override
        public void run() {
            Setting.initPreferences(MyApp.this);

            Database.getInstance().createDatabase();
            Update.requireNewVersion();

            // The checks come only after all the work, so an abort suppresses the success message
            // but not the steps already done; the inner check, just before posting, also calls
            // quit().
            if ((mAbort) || (Thread.interrupted())) {
            } else {

                if ((mAbort) || (Thread.interrupted()))
                {
                    quit();
                } else {

                    mHandler.sendEmptyMessage(FlashActivity.MSG_SUCCESSED);

                }
            }
        }
    }


    /**
     * Runs r on the shared single-thread executor, creating it if missing. If the executor rejects
     * r after a shutdown, one new executor is tried, and a second rejection exits the process; a
     * null r throws before any executor is made.
     */
    public void executeRunnable(Runnable r) {
        if (r == null) {
            throw new NullPointerException();
        }

        if (mExecThreadTool == null) {
            mExecThreadTool = Executors.newSingleThreadExecutor();
        }
        try {
            mExecThreadTool.execute(r);
        } catch (RejectedExecutionException e) {
            mExecThreadTool = Executors.newSingleThreadExecutor();
            try {
                mExecThreadTool.execute(r);
            } catch (RejectedExecutionException e1) {
                forceExit();
            }
        }
    }

}
