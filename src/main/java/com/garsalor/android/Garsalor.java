/*
 * Application object that builds and hands out app-wide services: a DAO session over the local
 * database, a background job queue, an analytics tracker, a lazily built data repository and the
 * cached logged-in user. onCreateBase wires these in a fixed order: it loads the stored user,
 * opens the database, configures jobs, then starts a sync or clears repository data depending on
 * whether a user exists, and finally recovers failed item and annotation jobs. When the cached
 * user is null, the user getters reload it from storage. The static instance lets other classes
 * reach these services without a Context.
 */
package com.garsalor.android;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.android.base.util.TrackerUtil;
import com.garsalor.android.base.webkit.reader.JSHelper;
import com.garsalor.android.data.DaoUpdateHelper;
import com.garsalor.android.data.Repository;
import com.garsalor.android.ui.login.model.LoginUser;
import com.garsalor.diigobase.DApplication;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.rest.model.Device;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import dao.DaoMaster;
import dao.DaoSession;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class Garsalor extends DApplication {

    /**
     * Static, so one repository is shared across the process; it is created only on the first
     * getDataManager call.
     */
    private static Repository mDataManager;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase garsalorDB;
    private LoginUser loginUser;
    private JobManager jobManager;
    private static Garsalor instance;
    private Tracker mTracker;

    public Garsalor() {
        // Set in the constructor, so getInstance returns this object as soon as the application is
        // instantiated, before onCreateBase runs.
        instance = this;
    }

    private boolean needJobLog = false;

    @Override
    protected void onCreateBase() {
        // Loaded first because getDataManager builds the repository from getDevice(), which
        // returns null when no user is cached.
        loginUser = LoginUser.returnLogUser();

        stepDB();
        configureJobManager();        
        ColorUtil.init(this);
        getDefaultTracker();
        JSHelper.init(this);

        // With a stored user a sync action starts; without one all repository data is cleared.
        if (loginUser != null) {
            getDataManager().syncDataSource.newSyncAction();
        } else {
            getDataManager().clearAll();
        }

        if (Config.isRelease) {
            TrackerUtil.init(this);
        }

        // Runs for both logged-in and logged-out starts, after the branch above.
        getDataManager().itemDataSource.recoverAllFailedJob();
        getDataManager().annotationDataSource.recoverAllFailedJob();
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker. Exception reporting and
     * automatic activity tracking are enabled only in release builds.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("YOUR_GA_TRACKING_ID");
            mTracker.enableExceptionReporting(Config.isRelease);
            mTracker.enableAutoActivityTracking(Config.isRelease);
        }
        return mTracker;
    }

    @Override
    public boolean isShowLog() {
        // Logs are shown exactly when the build is not marked as a release.
        return !Config.isRelease;
    }

    /**
     * Lazily creates the shared repository from the current device. If construction throws, the
     * error is printed and null is returned, and the next call tries again.
     */
    public Repository getDataManager(){
        if(mDataManager == null){
            try {
                mDataManager = new Repository(getDevice());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return mDataManager;
    }

    /**
     * Resets the stored user info and drops the cached user, then clears the job queue on an io
     * thread so the caller is not blocked. The observable never emits, so subscribing only runs
     * the clear.
     */
    public void clearData(){
        loginUser.resetUserInfo();
        loginUser = null;
        if (jobManager!=null){
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber){
                    jobManager.clear();
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    /**
     * Returns null when no user is cached, and unlike the getters below it does not reload from
     * storage.
     */
    public Device getDevice() {
        Device device = null;
        if (loginUser!=null){
            device = loginUser.getNewDevice();
        }
        return device;
    }


    /**
     * Returns 0 when no stored user can be loaded.
     */
    public Integer getUserId_2() {
        if (loginUser == null) {
            loginUser = LoginUser.returnLogUser();
        }
        return loginUser != null ? loginUser.getUserId() : Integer.valueOf(0);
    }

    /**
     * Returns "" when no stored user can be loaded.
     */
    public String getSessionId() {
        if (loginUser == null) {
            loginUser = LoginUser.returnLogUser();
        }
        return loginUser != null ? loginUser.getSessionId() : "";
    }

    public LoginUser getLoginUser(){
        if (loginUser == null) {
            loginUser = LoginUser.returnLogUser();
        }
        return loginUser;
    }

    private void stepDB() {
        // Opens the writable database named garsalor-db and builds the DAO master and the single
        // session that getDaoSession hands out. That getter returns null until this has run.
        DaoUpdateHelper helper = new DaoUpdateHelper(context, "garsalor-db", null);
        garsalorDB = helper.getWritableDatabase();
        daoMaster = new DaoMaster(garsalorDB);
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * 本地登录判断
     *
     * @return 登录状态 true:已经登录
     */
    public boolean isLoginGarsalor(boolean isNeedRefresh) {
        // Without a refresh the answer comes from the cached user only, so a login saved elsewhere
        // is not seen until a refresh or a getter reloads it.
        if(isNeedRefresh) {
            loginUser = LoginUser.returnLogUser();
        }
        return loginUser != null;
    }

    public void setLoginUser(LoginUser loginUser) {
        this.loginUser = loginUser;
    }

    private void configureJobManager() {
        Configuration.Builder builder = new Configuration.Builder(this)
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(3)
                .loadFactor(3)//3 jobs per consumer
                .consumerKeepAlive(120);//wait 2 minute
        // The custom logger is attached only when needJobLog is true. It formats messages with
        // String.format and sends debug and error text to LogUtil, and errors that carry a
        // throwable to Android's Log.
        if (needJobLog) {
            builder.customLogger(new CustomLogger() {
                private static final String TAG = "JOBS";

                @Override
                public boolean isDebugEnabled() {
                    return false;
                }

                @Override
                public void d(String text, Object... args) {
                    LogUtil.d(TAG, String.format(text, args));
                }

                @Override
                public void e(Throwable t, String text, Object... args) {
                    Log.e(TAG, String.format(text, args), t);
                }

                @Override
                public void e(String text, Object... args) {
                    LogUtil.e(TAG, String.format(text, args));
                }

                @Override
                public void v(String text, Object... args) {

                }
            });
        }
        // Built last, after any logger has been set on the builder.
        jobManager = new JobManager(builder.build());
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    public static Garsalor getInstance() {
        return instance;
    }
}
