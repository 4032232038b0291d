/*
 * Base settings fragment for a host of type T. onCreate loads the preference XML named by
 * preferenceResource, stores the host as mActivity, calls onCreateViewBase and registers with the
 * EventBus if asked. onViewCreated and onDestroyView keep that registration in step with the view.
 * The class declares the preference click and change listener interfaces without implementing
 * them, so concrete subclasses supply both. It carries the same toast and navigation helpers as
 * the other bases.
 */
package com.garsalor.diigobase;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import com.garsalor.diigobase.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * PreferenceFragment 基类
 *
 * */
public abstract class BasePreferenceFragment<T extends BaseActivity> extends PreferenceFragment implements Preference.OnPreferenceClickListener,Preference.OnPreferenceChangeListener {

    /**
     * Set in onCreate, earlier than in BaseFragment, so the navigation helpers can run before the
     * view exists.
     */
    protected T mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An id of 0 skips loading, leaving the screen empty unless the subclass adds preferences
        // itself.
        if (preferenceResource() != 0) addPreferencesFromResource(preferenceResource());

        //noinspection unchecked
        mActivity = (T) getActivity();

        // mActivity is already set, so onCreateViewBase can use it and the navigation helpers.
        onCreateViewBase(savedInstanceState);

        // The fragment registers here in onCreate, registers again in onViewCreated when the view
        // is recreated, and unregisters in onDestroyView.
        if (isRegisterEvents()) EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The isRegistered check avoids registering again when onCreate has just registered for
        // the same view.
        if (isRegisterEvents() && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    protected abstract int preferenceResource();

    /**
     * 创建 View
     * */
    protected abstract void onCreateViewBase(Bundle savedInstanceState);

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

        if (intent == null) {

            intent = new Intent(mActivity, clazz);

        }else {

            intent.setClass(mActivity, clazz);
        }

        startActivity(intent);

        if (isFinish) {

            // Finishes the host activity after the launch request.
            mActivity.finish();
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

            intent = new Intent(mActivity, clazz);

        }else {

            intent.setClass(mActivity, clazz);
        }

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (isRegisterEvents()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 是否注册Event总线
     * */
    protected abstract boolean isRegisterEvents();
}
