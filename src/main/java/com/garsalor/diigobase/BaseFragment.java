/*
 * Base fragment typed by its host activity. onCreateView inflates the subclass layout and binds
 * fields marked with IOC against the inflated root. onViewCreated stores the host as mActivity,
 * calls onCreateViewBase and optionally registers with the EventBus, and onDestroyView
 * unregisters. The navigation helpers mirror the activity base but build intents from mActivity
 * and finish the host, so they rely on onViewCreated having run.
 */
package com.garsalor.diigobase;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigobase.util.ToastUtil;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment 基类
 * 子类Fragment需调用{@link #onCreateViewBase(Bundle)}方法，而不是{@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
 *
 * */
public abstract class BaseFragment<T extends BaseActivity> extends Fragment implements View.OnClickListener {

    /**
     * Replaced on every onCreateView, and binding searches only within this view.
     */
    protected View rootView;
    /**
     * Assigned in onViewCreated from getActivity with an unchecked cast, and null until then.
     */
    protected T mActivity;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(layoutResource(), container, false);

        if (isUseIOC()) iocView();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //noinspection unchecked
        mActivity = (T) getActivity();

        onCreateViewBase(savedInstanceState);

        // Registration follows onCreateViewBase and is paired with unregister in onDestroyView, so
        // it repeats each time the view is recreated.
        if (isRegisterEvents()) EventBus.getDefault().register(this);
    }

    /**
     * 是否使用 IOC
     * */
    public boolean isUseIOC() {return true;}

    /**
     * 查找控件
     * */
    @SuppressWarnings("unchecked")
    private void iocView() {

        Field[] fields = getClass().getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                try {

                    field.setAccessible(true);
                    // Fields are rebound even when already set, unlike in the activity base, so a
                    // recreated view replaces references to the old one.
                    if (field.isAnnotationPresent(IOC.class)) {

                        IOC viewInject = field.getAnnotation(IOC.class);
                        int id = viewInject.id();
                        // rootView.findViewById searches only this fragment's views and gives null
                        // for an id absent from the layout.
                        field.set(this, rootView.findViewById(id));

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
     * 创建 View
     * */
    protected abstract void onCreateViewBase(Bundle savedInstanceState);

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

        if (intent == null) {

            intent = new Intent(mActivity, clazz);

        }else {

            intent.setClass(mActivity, clazz);
        }

        startActivity(intent);

        if (isFinish) {

            // This finishes the host activity, not just the fragment.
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

        // Uses the fragment's own startActivityForResult, so the result comes back to this
        // fragment's onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // isRegisterEvents must return the same value here as in onViewCreated for the calls to
        // pair up.
        if (isRegisterEvents()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 是否注册Event总线
     * */
    protected abstract boolean isRegisterEvents();
}
