/*
 * Actions a presenter may ask of its screen: showing a toast from a string resource or from text,
 * and opening another activity, either finishing the current one or waiting for a result.
 */
package com.garsalor.diigomodule.diigobaseUI.common.mvp;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

public interface IView {


    void toast(@StringRes int resId);

    void toast(@Nullable String notice);


    void startActivity(Intent intent, Class nextActivity, boolean finished);

    void startActivity(Class nextActivity, boolean finished);

    void startActivityForResult(int requestCode, Class nextActivity);

    void startActivityForResult(int requestCode, Intent intent, Class nextActivity);
}
