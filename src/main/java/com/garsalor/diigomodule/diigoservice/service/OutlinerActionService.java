/*
 * Runs the stored local actions through the data repository whenever the service is started, as
 * long as no run is already going and the network is available. Each start command calls
 * processLocalAction, which runs dealLocalActions on an io thread and handles the result on the
 * main thread. processStatus stops two runs from overlapping. A start that is skipped raises count
 * instead, and each successful run uses up one of those skipped starts by running again. Binding
 * returns an ActionBinder, which hands back this service instance.
 */
package com.garsalor.diigomodule.diigoservice.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.NetWorkUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class OutlinerActionService extends Service {

    /**
     * True from the moment a dealLocalActions run is subscribed until one of its callbacks fires.
     * It is read and written only on the main thread, in onStartCommand and in the main-thread
     * observers.
     */
    private boolean processStatus = false;
    /**
     * Starts at 1 and means "no pending request". Each skipped start adds one, so count minus 1 is
     * the number of reruns still owed.
     */
    private int count = 1;

    public class ActionBinder extends Binder {
        OutlinerActionService getService() {
            return OutlinerActionService.this;
        }
    }

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, OutlinerActionService.class);
        return intent;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new ActionBinder();
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        processLocalAction();
        // The system will not recreate the service after killing it. Pending work waits for the
        // next explicit start.
        return START_NOT_STICKY;
    }

    /**
     * 处理本地数据
     */
    @SuppressLint("CheckResult")
    private void processLocalAction() {
        // A start that arrives while a run is in flight, or while there is no network, is only
        // counted. It is never dropped silently.
        if (processStatus || !NetWorkUtil.isNetWorkAvailable(GarsalorServiceimpl.getInstance().getContext())) {
            LogUtil.d("test","processLocalAction +1");
            count++;
            return;
        }

        processStatus = true;

        LogUtil.d("test","processLocalAction begin");
        Injection.provideDataRepository().bulletDataSource.dealLocalActions().
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        LogUtil.d("test",aBoolean);
                        processStatus = false;
                        // Example: two starts arrive during a run, so count is 3. On success count
                        // becomes 2 and a new run begins. After that run succeeds count becomes 1
                        // and the chain stops.
                        if(count>1){
                            count--;
                            processLocalAction();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        processStatus = false;
                        // After an error, count drops by one (never below 1) but no rerun follows.
                        if (count > 1) {
                            count--;
                        }
                    }
                });
    }


}
