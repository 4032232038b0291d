/*
 * Base support Fragment that inflates its layout in onCreateView, binds @IOC fields against the
 * inflated root, and in onViewCreated caches the host activity as T before calling
 * onCreateViewBase. EventBus registration is tied to the view: it is registered in onViewCreated
 * and unregistered in onDestroyView when isRegisterEvents is true. The navigation helpers build
 * explicit intents with the cached activity as context, so they work only after onViewCreated has
 * run.
 */
package com.garsalor.diigomodule.diigobaseUI;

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
import com.garsalor.diigomodule.diigobaseUI.util.ToastUtil;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment<T extends BaseActivity> extends Fragment implements View.OnClickListener {

    protected View rootView;
    /**
     * Null until onViewCreated sets it from getActivity(); the generic cast is checked at runtime
     * only against BaseActivity.
     */
    protected T mActivity;

    protected abstract boolean isRegisterEvents();

    @LayoutRes
    protected abstract int layoutResource();

    protected abstract void onCreateViewBase(Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(layoutResource(), container, false);
        if (isUseIOC()) {
            iocView();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = (T) getActivity();
        onCreateViewBase(savedInstanceState);
        // Because unregistering happens in onDestroyView, a fragment whose view is rebuilt from
        // the back stack registers again here after each teardown.
        if (isRegisterEvents()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Looks views up in rootView, not the activity. Only fields on the concrete class are scanned,
     * and they are bound anew for each new view.
     */
    private void iocView() {
        Field[] fields = getClass().getDeclaredFields();
        if (null != fields && fields.length > 0) {
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    // 只识别拥有 IOC 注解的 field
                    if (field.isAnnotationPresent(IOC.class)) {
                        IOC ioc = field.getAnnotation(IOC.class);
                        int id = ioc.id();
                        // A field whose id is absent from the layout receives null, and with click
                        // set no listener is attached, since null is not a View.
                        field.set(this, rootView.findViewById(id));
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
     * Launches through the fragment's own startActivity; with isFinish true it finishes the host
     * activity, not just this fragment.
     */
    public void startActivity(Intent intent, Class toAct, boolean isFinish){
        if(null == intent){
            intent = new Intent(mActivity, toAct);
        }else{
            intent.setClass(mActivity, toAct);
        }
        startActivity(intent);
        if(isFinish){
            mActivity.finish();
        }
    }

    public void startActivityForResult(int requestCode, Class toAct){
        startActivityForResult(requestCode, null, toAct);
    }

    /**
     * The result comes back to this fragment's onActivityResult.
     */
    public void startActivityForResult(int requestCode, Intent intent, Class toAct){
        if(null == intent){
            intent = new Intent(mActivity, toAct);
        }else{
            intent.setClass(mActivity, toAct);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onViewCreated, so isRegisterEvents must return the same
        // value at both points.
        if (isRegisterEvents()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * @return 是否開啟IOC註解
     */
    public boolean isUseIOC() {
        return true;
    }
}
