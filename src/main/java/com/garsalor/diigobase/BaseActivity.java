/*
 * Base activity that sets up each screen in a fixed order: optional full-screen flag, content
 * layout, reflective binding of fields marked with IOC, the subclass's onCreateBase, then
 * registration with ActivityStackManager and, if asked, with the EventBus. onDestroy undoes the
 * bus registration and passes the activity to ActivityStackManager.finishAct. Helper methods wrap
 * toasts and activity launches, taking a target class, an optional intent carrying extras, and
 * whether to finish the current screen.
 */
package com.garsalor.diigobase;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.garsalor.diigobase.common.ActivityStackManager;
import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigobase.util.ToastUtil;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity 基类
 * 子类Activity需调用{@link #onCreateBase(Bundle)}方法，而不是{@link #onCreate(Bundle)}
 * */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is set before setContentView so the window is configured before content is
        // added.
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // A layout id of 0 skips both setContentView and view binding, so such subclasses build
        // their views themselves in onCreateBase.
        if (layoutResource()  != 0) {
            setContentView(layoutResource());

            if (isUseIOC()) iocView();
        }

        // Runs after binding, so annotated fields are already filled when the subclass uses them.
        onCreateBase(savedInstanceState);

        ActivityStackManager.getInstance().addActivity(this);

        if (isRegisterEvents()) EventBus.getDefault().register(this);
    }

    /**
     * 查找控件
     * */
    @SuppressWarnings("unchecked")
    private void iocView() {

        // getDeclaredFields returns only fields declared by the concrete subclass, not inherited
        // ones. A field that already holds a value is left alone. A missing id gives null from
        // findViewById, and a type mismatch throws and is logged, so one bad field does not stop
        // the others.
        Field[] fields = getClass().getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                try {

                    field.setAccessible(true);
                    if (field.get(this) == null && field.isAnnotationPresent(IOC.class)) {

                        IOC viewInject = field.getAnnotation(IOC.class);
                        int id = viewInject.id();
                        field.set(this, findViewById(id));

                        // With click set, this activity becomes the view's listener, so subclasses
                        // handle taps by overriding onClick.
                        boolean isCanClick = viewInject.click();
                        if (isCanClick) {
                            Object object = field.get(this);
                            if (object instanceof View) {
                                ((View) object).setOnClickListener(this);
                            }
                        }
                    }
                }catch (Exception e) {

                    LogUtil.e("IOC Exception", e.getMessage());
                }
            }
        }
    }

    /**
     * 布局资源
     * */
    @LayoutRes
    protected abstract int layoutResource();

    /**
     * 创建
     * */
    protected abstract void onCreateBase(@Nullable Bundle savedInstanceState);

    /**
     * 点击事件
     * */
    @Override
    public void onClick(View v) {}

    /**
     * 弹 toast
     * */
    public void toast(@Nullable String message){ ToastUtil.toast(message); }

    /**
     * 弹 toast
     * */
    public void toast(@StringRes int resourceId){ ToastUtil.toast(resourceId); }

    /**
     * startActivity
     *
     * @param clazz 要跳转的 activity 的字节码
     * @param isFinish     界面跳转后是否finish当前界面
     */
    public void startActivity(Class clazz, boolean isFinish) {

        startActivity(null, clazz,isFinish);
    }

    /**
     * startActivity
     *
     * @param intent        可携带参数的intent
     */
    public void startActivity(Intent intent, Class clazz, boolean isFinish) {

        // A passed intent keeps its extras and only has its target replaced by setClass.
        if (intent == null) {

            intent = new Intent(this, clazz);

        }else {

            intent.setClass(this, clazz);
        }

        startActivity(intent);

        if (isFinish) {

            finish();
        }
    }

    /**
     * startActivityForResult
     *
     * @param requestCode 请求 code
     * @param clazz 要跳转的 activity 的字节码
     */
    public void startActivityForResult(int requestCode, Class clazz) {

        startActivityForResult(requestCode, null, clazz);
    }

    /**
     * startActivityForResult
     *
     * @param requestCode 请求 code
     * @param intent        可携带参数的intent
     */
    public void startActivityForResult(int requestCode, Intent intent,Class clazz) {

        if (intent == null) {

            intent = new Intent(this, clazz);

        }else {

            intent.setClass(this, clazz);
        }

        startActivityForResult(intent, requestCode);
    }

    /**
     * 是否全屏
     * */
    public boolean isFullScreen(){ return false; }

    /**
     * 是否使用 IOC
     * */
    public boolean isUseIOC() {return true;}

    /**
     * 是否注册Event总线
     * */
    protected abstract boolean isRegisterEvents();

    /**
     * 释放
     * */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // isRegisterEvents is asked again here, so it must return the same value as in onCreate
        // for register and unregister to pair up.
        if (isRegisterEvents()) {
            EventBus.getDefault().unregister(this);
        }

        ActivityStackManager.getInstance().finishAct(this);
    }
}
