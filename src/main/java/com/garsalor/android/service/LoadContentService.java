/*
 * Background service that fetches readable page content for batches of URLs and stores it through
 * the data manager. Start intents carry a string list under ARGS_ITEMS. Each entry that passes
 * TextUtil.isUrl and is not already in progress is registered in downloadMap. The URL is then
 * checked on a four-thread pool for a cached file or a successful record, and the answer is
 * handled on the main thread. URLs that still need content are downloaded on the same pool: the
 * source link is resolved from the server when the item has a link id, the readability endpoint is
 * called, and its JSON is saved. Cached, failed or check-errored URLs are unmarked so a later
 * intent can try again, while successfully saved ones stay marked while the service lives.
 */
package com.garsalor.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.util.FileUtil;
import com.garsalor.android.base.util.TextUtil;
import com.garsalor.android.ui.login.model.LoginUser;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.rest.model.SrcLink;
import com.garsalor.rest.service.ItemService;

import dao.Item;
import dao.Readbility;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LoadContentService extends Service {

    /**
     * Shared by the record checks, through executorScheduler, and by the downloads, so at most
     * four of these tasks run at once.
     */
    private ExecutorService service = Executors.newFixedThreadPool(4);
    public static final String ARGS_ITEMS = "ARGS_ITEMS";
    public static final String ARGS_SHUTDOWN = "ARGS_SHUTDOWN";
    public static final String TAG = LoadContentService.class.getSimpleName();
    protected CompositeSubscription mSubscription;
    private OkHttpClient okHttpClient;
    private Scheduler executorScheduler;
    /**
     * URLs currently being checked or downloaded. It is accessed from the main thread and from
     * pool threads, hence every access locks on the map.
     */
    private HashMap<String, String> downloadMap = new HashMap<>();
    private boolean isMainPage = true;

    public static Intent newIntent(Context context, boolean isMainPage) {
        Intent intent = new Intent(context, LoadContentService.class);
        intent.putExtra("isMainPage", isMainPage);
        return intent;
    }

    public static Intent newShutdownIntent(Context context) {
        Intent intent = new Intent(context, LoadContentService.class);
        intent.putExtra(ARGS_SHUTDOWN, true);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSubscription = new CompositeSubscription();
        // Wrapping the pool as an Rx scheduler lets subscribeOn in checkRecord run its disk and
        // database checks on the same four threads as the downloads.
        executorScheduler = Schedulers.from(service);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ReadbilityBinder();
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first keeps pending check results from reaching handUrlLoad. shutdownNow
        // then interrupts running downloads and discards queued ones.
        mSubscription.unsubscribe();
        service.shutdownNow();
    }


    public class ReadbilityBinder extends Binder {
        public LoadContentService getService() {
            return LoadContentService.this;
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handIntent(intent);
        // The service is not restarted with a null intent after its process is killed, so
        // unfinished URLs are simply dropped.
        return START_NOT_STICKY;
    }

    private void handIntent(Intent intent) {
        // Any exception while reading the extras is printed and swallowed, so one malformed intent
        // does not stop the service.
        try {
            isMainPage = intent.getBooleanExtra("isMainPage", true);
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                ArrayList<String> items = bundle.getStringArrayList(ARGS_ITEMS);
                if (items != null) {
                    String url = null;
                    for (int i = 0, size = items.size(); i < size; i++) {
                        url = items.get(i);
                        // Null and empty entries are skipped. A URL repeated in one batch is
                        // started only once, because markStarted rejects the second entry.
                        if (url != null && !url.isEmpty()) {
                            checkRecord(url);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void checkRecord(final String url) {
        // markStarted runs only after isUrl succeeds, so invalid strings are never added to
        // downloadMap.
        if (TextUtil.isUrl(url) && markStarted(url)) {
            final Subscription subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    try {
                        Readbility record = ((Garsalor) getApplication()).getDataManager().readContentSource.getReadbility(url);
                        File file = FileUtil.getReadbilityFile(url);
                        // Download only when neither a cached file nor a successful record exists
                        if (!FileUtil.isFileExists(file) && (record == null || record.getCode() != 0)) {
                            subscriber.onNext(true);
                        } else {
                            subscriber.onNext(false);
                        }
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(executorScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                handUrlLoad(url);
                                LogUtil.d("start download", url);
                            } else {
                                // Already available content is unmarked at once, so a later intent
                                // re-checks it rather than being blocked.
                                removeUrl(url);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A failed check also unmarks the URL so it can be retried.
                            removeUrl(url);
                            LogUtil.d(TAG, "check failed");
                        }
                    });
            mSubscription.add(subscription);
        }
    }

    private void handUrlLoad(final String url) {
        service.submit(new Runnable() {
            @Override
            public void run() {
                boolean isOk = false;
                String sourUrl = null;
                Item item = Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(url);
                // Only items with a positive link id ask the server for a source link, and a
                // non-OK answer falls back to the original URL. With no item, or a link id of 0,
                // sourUrl stays null and is replaced by the original URL below.
                if (item != null && item.getLink_id() > 0) {
                    SrcLink result = ItemService.loadSrcLink(LoginUser.returnLogUser().getNewDevice(), String.valueOf(item.getLink_id()));
                    if (result.code.equals("CODE_OK")) {
                        sourUrl = result.url;
                    } else {
                        sourUrl = url;
                    }
                }
                try {
                    if (TextUtils.isEmpty(sourUrl)) {
                        sourUrl = url;
                    }
                    // The base comes from the garsalor.readability system property when set. Both
                    // the resolved source and the original URL are URL-encoded as UTF-8 query
                    // parameters.
                    URL loadUrl = new URL(System.getProperty("garsalor.readability", "https://api.example/") + "readability?from=mobile&url="
                            + URLEncoder.encode(sourUrl, "UTF-8") + "&original_url="
                            + URLEncoder.encode(url, "UTF-8"));
                    LogUtil.d("download url", loadUrl);
                    Request request = new Request.Builder()
                            .url(loadUrl)
                            .build();
                    // Synchronous call on a pool thread; each stage can wait up to the 30-second
                    // timeouts set in getRequestClient.
                    Response response = getRequestClient().newCall(request).execute();

                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // The content is saved under the original URL, not the resolved source. A null
                    // return counts as a failure and unmarks the URL.
                    String content = Garsalor.getInstance().getDataManager().readContentSource.saveJsonObject(jsonObject, url);
                    if (content != null) {
                        isOk = true;
                    } else {
                        isOk = false;
                    }
                    if(isOk) LogUtil.d(String.format("webpage download :%s", url),"\n");
                } catch (Exception e) {
                    // Network, JSON parsing and saving errors all land here. The URL is unmarked
                    // here and isOk stays false, so the removal below runs again, which has no
                    // further effect.
                    removeUrl(url);
                    if (e instanceof JSONException ) {
                        LogUtil.d(TAG,"JSONException");
                    }

                }
                if (!isOk) {
                    removeUrl(url);
                }
            }
        });
    }

    /**
     * The lookup and insert happen under one lock, so two intents carrying the same URL cannot
     * both start work on it.
     */
    private boolean markStarted(String url) {
        synchronized (downloadMap) {
            if (downloadMap.get(url) != null) {
                return false;
            }
            downloadMap.put(url, "start");
            return true;
        }
    }

    private void removeUrl(String url) {
        synchronized (downloadMap) {
            downloadMap.remove(url);
        }
    }

    /**
     * Built on the first download and reused afterwards, with 30-second connect and read timeouts.
     */
    private OkHttpClient getRequestClient(){
        if(okHttpClient == null){
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }
}
