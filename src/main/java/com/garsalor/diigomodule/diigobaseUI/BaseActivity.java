/*
 * Base activity that can make the window full-screen, inflates the subclass layout, fills
 * @IOC-annotated view fields by reflection, then hands off to onCreateBase. After that setup the
 * activity is added to ActivityStackManager and, when isRegisterEvents is true, registered with
 * the default EventBus; onDestroy undoes both. The startActivity and startActivityForResult
 * helpers build an explicit Intent to the given class, or retarget one the caller passes in.
 * Subclasses implement the three abstract hooks and may override isFullScreen and isUseIOC.
 */
package com.garsalor.diigomodule.diigobaseUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.garsalor.diigomodule.diigobaseUI.common.ActivityStackManager;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigobaseUI.util.ToastUtil;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * 基礎Activity
 */

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read in both onCreate and onDestroy, so it must return the same value each time for EventBus
     * register and unregister to pair up.
     */
    protected abstract boolean isRegisterEvents();

    @LayoutRes
    protected abstract int layoutResource();

    protected abstract void onCreateBase(@Nullable Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A layout id of 0 skips both inflation and view binding, but onCreateBase still runs.
        if (layoutResource() != 0) {
            // Exceptions from inflating or binding are printed and rethrown, so onCreateBase does
            // not run without its views.
            try {
                setContentView(layoutResource());
                if (isUseIOC()) {
                    iocView();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        // Registration comes after onCreateBase, so whatever the subclass sets up there already
        // exists when the first event, sticky ones included, is delivered.
        onCreateBase(savedInstanceState);
        ActivityStackManager.getInstance().addActivity(this);
        if (isRegisterEvents()) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Scans only fields declared on the concrete subclass, not inherited ones, and fills only
     * those still null, so a view assigned earlier is kept. A failure on one field, such as a View
     * that does not fit the field's declared type, is logged and the loop goes on with that field
     * left null.
     */
    private void iocView() {
        Field[] fields = getClass().getDeclaredFields();
        if (null != fields && fields.length > 0) {
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    // 只识别未初始化的并且拥有 IOC 注解的 field
                    if (field.get(this) == null && field.isAnnotationPresent(IOC.class)) {
                        IOC ioc = field.getAnnotation(IOC.class);
                        int id = ioc.id();
                        field.set(this, findViewById(id));
                        if (ioc.click()) {
                            // 如果需要点击事件
                            Object obj = field.get(this);
                            if (obj instanceof View) {
                                ((View) obj).setOnClickListener(this);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("IOC Exception", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void toast(@Nullable String message) {
        ToastUtil.toast(message);
    }

    public void toast(@StringRes int messageId) {
        ToastUtil.toast(messageId);
    }

    public void startActivity(Class toAct, boolean isFinish){
        startActivity(null, toAct, isFinish);
    }

    /**
     * A null intent becomes a new explicit one, and a given intent is retargeted to toAct with its
     * extras kept. With isFinish true this activity finishes right after launching.
     */
    public void startActivity(Intent intent, Class toAct, boolean isFinish){
        if(null == intent){
            intent = new Intent(this, toAct);
        }else{
            intent.setClass(this, toAct);
        }
        startActivity(intent);
        if(isFinish){
            finish();
        }
    }

    public void startActivityForResult(int requestCode, Class toAct){
        startActivityForResult(requestCode, null, toAct);
    }

    public void startActivityForResult(int requestCode, Intent intent, Class toAct){
        if(null == intent){
            intent = new Intent(this, toAct);
        }else{
            intent.setClass(this, toAct);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegisterEvents()) {
            EventBus.getDefault().unregister(this);
        }
        ActivityStackManager.getInstance().finishAct(this);
    }

    /**
     * @return 是否進入全屏模式
     */
    public boolean isFullScreen() {
        return false;
    }

    /**
     * @return 是否開啟IOC註解
     */
    public boolean isUseIOC() {
        return true;
    }
}
