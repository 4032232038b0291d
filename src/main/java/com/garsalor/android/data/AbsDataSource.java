/*
 * Base for data sources: each instance subscribes to the default EventBus when built, lazily
 * caches the current Device from the Garsalor singleton, and on a LogoutEvent drops that cache and
 * calls the subclass's clearData. Helpers pass a message to an Rx subscriber as an error and check
 * network availability, optionally showing a toast.
 */
package com.garsalor.android.data;

import android.support.annotation.NonNull;

import com.garsalor.android.Garsalor;
import com.garsalor.android.event.LogoutEvent;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigobaseUI.util.NetWorkUtil;
import com.garsalor.diigobase.util.ToastUtil;
import com.garsalor.rest.model.Device;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

public abstract class AbsDataSource {
    private Device device;

    public AbsDataSource(){
        // greenrobot EventBus rejects registering a class with no @Subscribe method; clearDevice
        // supplies one.
        EventBus.getDefault().register(this);
    }

    public Device getDevice() {
        // Cached after the first lookup and reset to null on logout, so the next call reads the
        // device again.
        if (device != null){
            return device;
        }
        device = Garsalor.getInstance().getDevice();
        return device;
    }

    protected void handleError(Subscriber subscriber, String device) {
        Throwable throwable = new Throwable(device);
        subscriber.onError(throwable);
    }

    @Subscribe
    public void clearDevice(LogoutEvent logoutEvent){
        LogUtil.d("user logout","---reset device, clear database---");
        device = null;
        clearData();
    }

    public abstract void clearData();

    protected boolean checkNetWork() {
        return NetWorkUtil.isNetWorkAvailable(Garsalor.getInstance().getApplicationContext());
    }

    protected boolean checkNetWork(@NonNull String msg) {
        if (NetWorkUtil.isNetWorkAvailable(Garsalor.getInstance().getApplicationContext())) {
            return true;
        } else {
            ToastUtil.toast(msg);
            return false;
        }
    }
}
