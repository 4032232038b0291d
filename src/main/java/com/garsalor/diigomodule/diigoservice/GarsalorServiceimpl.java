/*
 * Process-wide service behind GarsalorService, reached through getInstance. setContext must run
 * before the rest: it stores the context that GarsalorPreferences also reads, loads the cached
 * user, opens the database, builds the job manager and starts analytics. The in-memory UserInfo
 * and the static Device carry sign-in state, which updateUserInfo and clearData change; the
 * four-argument update and clearData also tell registered observers. Link, login and tab requests
 * are handed to the host's handleChrome callback when one is set.
 */
package com.garsalor.diigomodule.diigoservice;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.garsalor.diigomodule.database.DaoUpdateHelper;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.greenDao.DaoMaster;
import com.garsalor.diigomodule.database.greenDao.DaoSession;
import com.garsalor.diigomodule.diigobaseUI.glide.ClipUtil;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigobaseUI.util.ToastUtil;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Device;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.liulishuo.filedownloader.FileDownloader;
import com.twitter.sdk.android.core.Twitter;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import org.chromium.base.ObserverList;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * GarsalorServiceimpl实现处理与chromium处理逻辑
 */
public class GarsalorServiceimpl implements GarsalorService {
    public static final String CODE_SUCEES = "OK";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Observers told of sign-in changes by updateSignObservers and of tab changes by
     * updateTabsStatus.
     */
    private ObserverList<GarsalorStatusObserver> garsalorStatusObservers = new ObserverList<>();
    /**
     * Static and built lazily by getDevice; updateUserInfo and clearData patch it only once it
     * exists.
     */
    private  static Device device;
    private Context mContext;
    /**
     * Host callback; while it is null, showLoginUI, openUrl and updateTab do nothing.
     */
    private handleChrome handleChrome;
    /**
     * Null means signed out for getSessionId, getUserId and isLoginGarsalor; loaded from the
     * preferences on the first setContext.
     */
    private GarsalorPreferences.UserInfo userInfo;
    private JobManager jobManager;
    private DaoSession daoSession;

    /**
     * Holder class: the JVM creates the single instance on first use of getInstance, and class
     * initialization makes that thread-safe.
     */
    private static  class GarsalorServiceInstance{
        private static final GarsalorServiceimpl instance = new GarsalorServiceimpl();
    }

    /**
     * The first call does the full setup: cached user, database, job queue, colors and analytics.
     * A later call with a different context re-registers the libraries, but keeps the user, the
     * database session and the job manager. Passing the same context again does nothing.
     */
    public void setContext(Context context){
        if(mContext == null){
            this.mContext = context;
            // Must follow the assignment above, because GarsalorPreferences gets its context back
            // from this singleton.
            userInfo = GarsalorPreferences.loadCacheUser();
            stepDB();
            configureJobManager();
            ColorUtil.init(context);
            // Runs after the cached user is loaded, so analytics is tagged with the stored user
            // name or with "No Sign".
            getDefaultTracker();
            if (userInfo != null) {
                // Only when a cached user exists, a sync starts on an io thread after a 200 ms
                // delay, off the caller's thread.
                Observable.timer(200, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Injection.provideDataRepository().syncDataSource.newSyncAction();
                    }
                });
            }
            setRxJavaErrorHandler();
            Twitter.initialize(context);
            ToastUtil.register(context);
            // The app's reader view, shown by the module's PDF screen, toasts through this one.
            com.garsalor.diigobase.util.ToastUtil.register(context);
            FileDownloader.setup(context);
        }else if(context != mContext){
            this.mContext = context;
            getDefaultTracker();
            setRxJavaErrorHandler();
            Twitter.initialize(context);
            ToastUtil.register(context);
            com.garsalor.diigobase.util.ToastUtil.register(context);
            FileDownloader.setup(context);
        }
    }

    /**
     * Replaces the callback unless the same object is passed again; passing null clears it.
     */
    public void setHandleChrome(handleChrome handl){
        if(handleChrome == null || handl != handleChrome)
            this.handleChrome = handl;
    }

    public static GarsalorServiceimpl getInstance(){
        return GarsalorServiceInstance.instance;
    }

    public Context getContext(){
        return mContext;
    }

    /**
     * Adds an observer to be called on sign-in and tab changes; pair with removeGarsalorObserver.
     */
    public void addGarsalorObserver(GarsalorStatusObserver observer){
        garsalorStatusObservers.addObserver(observer);
    }

    public void removeGarsalorObserver(GarsalorStatusObserver observer){
        garsalorStatusObservers.removeObserver(observer);
    }

    /**
     * 更新用户信息
     * @param userid
     * @param token
     */
    @Override
    public void updateUserInfo(Integer userid, String token) {
        // Nothing here writes to GarsalorPreferences, so the change lives in memory only. The shared
        // device is patched so that later requests carry the new token. Observers are not notified
        // in this form.
        if (userInfo == null) {
            userInfo = new GarsalorPreferences.UserInfo();
        }
        userInfo.acesstoken = token;
        userInfo.userId = userid;
        if (device != null){
            device.access_token = token;
            device.user_id = userid;
        }
        // userInfo is always set by now, so analytics gets the user name it already held; this
        // form does not change the name.
        if(mFirebaseAnalytics != null) {
            if (userInfo != null) {
                mFirebaseAnalytics.setUserId(userInfo.userName);
            } else {
                mFirebaseAnalytics.setUserId("No Sign");
            }
        }
    }

    @Override
    public void updateUserInfo(String name, String email, Integer userid, String token) {
        if (userInfo == null) {
            userInfo = new GarsalorPreferences.UserInfo();
        }
        userInfo.acesstoken = token;
        userInfo.userId = userid;
        userInfo.email = email;
        userInfo.userName = name;
        if (device != null){
            device.access_token = token;
            device.user_id = userid;
        }
        // Observers run after the user and device are updated, so they read the new state.
        updateSignObservers();
        if(mFirebaseAnalytics != null) {
            if (userInfo != null) {
                mFirebaseAnalytics.setUserId(userInfo.userName);
            } else {
                mFirebaseAnalytics.setUserId("No Sign");
            }
        }
    }

    @Override
    public Device getDevice() {
        // Created once with fixed platform, version and debug-key values plus the device's brand
        // and OS release.
        if(device == null){
            device = new Device();
            device.os_type = "android";
            device.app_version = "test";
            device.protocol_version = "1.2";
            device.brand = Build.BRAND;
            device.os_version = Build.VERSION.RELEASE;
            device.debugkey = "android_chromium";
        }
                // Copies the user id and token onto the device when the ids differ; e.g. with
                // cached user 42 and a device holding another id, the device takes 42 and the
                // cached token.
                if(userInfo != null && !userInfo.userId.equals(device.user_id)){
                    device.user_id = userInfo.userId;
                    device.access_token = userInfo.acesstoken;
                }

        return device;
    }

    /**
     * 是否已经登录
     * @return true 登录  false 未登录
     */
    @Override
    public boolean isLoginGarsalor() {
        // True if the device holds a token or any UserInfo exists; after clearData both are gone,
        // so it returns false. A UserInfo created by updateUserInfo counts even if its token is
        // null.
        return (device != null && device.access_token != null) || (userInfo != null);
    }

    @Override
    public void showLoginUI(Class<?> cls) {
        // The class is handed to the host callback unchanged.
        if (handleChrome != null){
            handleChrome.handClassName(cls);
        }
    }

    /**
     * 打开diigourl 界面
     * @param url
     */
    @Override
    public void openUrl(String url) {
        if(handleChrome != null){
            handleChrome.openGarsalorUrl(url);
        }
    }

    /**
     * 将浏览器界面置于前端
     * @param url
     */
    private void moveBrowserFront(String url) {
        // Looks for a running task whose base activity name contains the tabbed browser activity;
        // if found, loads the url in it through handleChrome and brings that task forward with
        // home behind it, then stops.
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; i < taskInfoList.size(); i++) {
            LogUtil.d("Executed app", "Application executed : "
                    +taskInfoList.get(i).baseActivity.toShortString() + "\t\t ID: "
                    +taskInfoList.get(i).id);
            if(taskInfoList.get(i).baseActivity.toShortString().indexOf("org.chromium.chrome.browser.ChromeTabbedActivity") > -1){
                if(!TextUtils.isEmpty(url)){
                    handleChrome.openGarsalorUrl(url);
                }
                am.moveTaskToFront(taskInfoList.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
                return;
            }
        }

        // No matching task: launch the browser's launcher activity in this package, with the url
        // as data when one is given.
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(url)) {
            i.setData(Uri.parse(url));
        }
        // FLAG_ACTIVITY_NEW_TASK is required because mContext may not be an Activity, and starting
        // an activity from a non-Activity context without it throws.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setComponent(new ComponentName(mContext.getPackageName(),
                "org.chromium.chrome.browser.document.ChromeLauncherActivity"));
        mContext.startActivity(i);
    }

    /**
     * 开启登录界面
     */
    public void startLoginUI() {
        // Opens the sign-in activity by class name in this package only when isLoginGarsalor is
        // false, with the new-task flag since mContext need not be an Activity.
        if(!isLoginGarsalor()) {
                Intent i = new Intent();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setComponent(new ComponentName(mContext.getPackageName(),
                        "org.chromium.chrome.browser.GarsalorModule.signin.SigninActivity"));
                mContext.startActivity(i);
       }
    }

    @Override
    public void updateTab(String selectTab,String selectBgColor) {
        if(handleChrome != null){
            handleChrome.updateCurentTab(selectTab,selectBgColor);
        }
    }

    /**
     * Installs a global handler that prints RxJava errors that cannot be delivered to a
     * subscriber, instead of passing them to the thread's uncaught-exception handler.
     */
    private void setRxJavaErrorHandler(){
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Exactly one consumer thread, so queued jobs run one at a time; an idle consumer is kept
     * alive for 120 seconds.
     */
    private void configureJobManager(){
        if(mContext != null){
            Configuration.Builder builder = new Configuration.Builder(mContext)
                    .minConsumerCount(1)
                    .maxConsumerCount(1)
                    .loadFactor(5)
                    .consumerKeepAlive(120);
            jobManager = new JobManager(builder.build());
        }
    }

    private void stepDB(){
        if(mContext != null) {

            // Opens or upgrades "garsalor-db" synchronously on the caller's thread, before the job
            // manager and the sync rely on the session.
            DaoUpdateHelper helper = new DaoUpdateHelper(mContext, "garsalor-db", null);
            SQLiteDatabase garsalorDB  = helper.getWritableDatabase();

            DaoMaster daoMaster = new DaoMaster(garsalorDB);
            daoSession = daoMaster.newSession();
        }
    }

    /**
     * Synchronized and created once; returns null while no context has been set. On creation it
     * tags the user name, or "No Sign" when signed out.
     */
    synchronized public FirebaseAnalytics getDefaultTracker() {
        if(mFirebaseAnalytics == null && getContext() != null) {
            mFirebaseAnalytics  = FirebaseAnalytics.getInstance(getContext());
            if (userInfo != null) {
                mFirebaseAnalytics.setUserId(userInfo.userName);
            } else {
                mFirebaseAnalytics.setUserId("No Sign");
            }

        }
        return mFirebaseAnalytics;
    }

    @Override
    public DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public JobManager getJobManager() {
        return jobManager;
    }

    @Override
    public String getSessionId() {
        // Signed out gives the fixed id "test"; otherwise the UserInfo's lazily built session id,
        // stable for that object.
        if (userInfo != null)
            return userInfo.getSessionId();
        else
            return "test";
    }

    @Override
    public Integer getUserId() {
        // Returns 0 when signed out, matching the value clearData writes onto the device.
        if(userInfo != null){
            return userInfo.userId;
        }
        return 0;
    }

    @Override
    public void clearData() {
        // Clears the whole preferences file, the highlight color included, then the in-memory user
        // and the device's id and token; observers are told only after all three are reset.
        GarsalorPreferences.clear();
        userInfo = null;
        if(device != null){
            device.user_id = 0;
            device.access_token = null;
        }
        updateSignObservers();
    }

    @Override
    public String getCopyLink() {
        return ClipUtil.getClipBoardCopiedLink();
    }

    @Override
    public void savelink(String url){
        // Null or empty urls are ignored; otherwise the link is stored as an untitled bookmark and
        // a "Saved" toast follows.
        if(!TextUtils.isEmpty(url)){
            Injection.provideDataRepository().itemDataSource.addItem(url, "untitled", "bookmark", "");
            ToastUtil.toast("Saved");
        }

    }

    private void updateSignObservers(){
        // Observers are called on the caller's thread.
        if(!garsalorStatusObservers.isEmpty()){
            for(GarsalorStatusObserver observer : garsalorStatusObservers){
                observer.updateSignStatus();
            }
        }
    }

    @Override
    public void updateTabsStatus() {
        if(!garsalorStatusObservers.isEmpty()){
            for(GarsalorStatusObserver observer : garsalorStatusObservers){
                observer.updateTabStatus();
            }
        }
    }

    @Override
    public GarsalorPreferences.UserInfo getUser(){
        return userInfo;
    }

    /**
     * Implemented by UI that must refresh when sign-in state or tabs change.
     */
    public interface GarsalorStatusObserver{
        void updateSignStatus();
        void updateTabStatus();
    }

    /**
     * Callback the host installs via setHandleChrome to show a class, open a url or update the
     * current tab with a background color.
     */
    public interface handleChrome{
        void handClassName(Class<?> cls);

        void openGarsalorUrl(String b);

        void updateCurentTab(String selectTab, String selectBgColor);
    }
}
