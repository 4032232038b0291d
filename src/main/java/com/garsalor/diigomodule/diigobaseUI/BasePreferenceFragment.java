/*
 * Base framework PreferenceFragment that, all in onCreate, loads preferences from an XML resource,
 * caches the host activity as T and then calls onCreateViewBase. It offers the same toast and
 * explicit-intent navigation helpers as BaseFragment, with the cached activity as the intent
 * context.
 */
package com.garsalor.diigomodule.diigobaseUI;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.garsalor.diigomodule.diigobaseUI.util.ToastUtil;

public abstract class BasePreferenceFragment<T extends BaseActivity> extends PreferenceFragment implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {

    protected T mActivity;

    protected abstract boolean isRegisterEvents();

    protected abstract int preferenceResource();

    protected abstract void onCreateViewBase(Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A resource id of 0 loads nothing; onCreateViewBase still runs.
        if(preferenceResource() != 0)
            addPreferencesFromResource(preferenceResource());
        // The activity is cached before onCreateViewBase so the subclass and the helpers below can
        // use mActivity from then on; the cast is checked only against BaseActivity.
        mActivity = (T) getActivity();
        onCreateViewBase(savedInstanceState);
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

    public void startActivity(Intent intent, Class toAct, boolean isFinish){
        if(null == intent){
            intent = new Intent(mActivity, toAct);
        }else{
            intent.setClass(mActivity, toAct);
        }
        // With isFinish true the host activity finishes after the launch.
        startActivity(intent);
        if(isFinish){
            mActivity.finish();
        }
    }

    public void startActivityForResult(int requestCode, Class toAct){
        startActivityForResult(requestCode, null, toAct);
    }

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
    }

}
