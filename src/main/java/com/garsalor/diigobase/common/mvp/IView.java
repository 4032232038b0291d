/*
 * Declares the screen operations a view exposes: starting an activity by class, optionally with a
 * prepared Intent or for a result code, and showing short messages by text or string resource.
 */
package com.garsalor.diigobase.common.mvp;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

/**
 * - View
 * <p>
 */
public interface IView {
    void startActivity(Class c, boolean finish);

    void startActivity(Intent in, Class c, boolean finish);

    void startActivityForResult(int requestCode, Class c);

    void startActivityForResult(int requestCode, Intent in, Class c);

    void toast(@Nullable String str);

    void toast(@StringRes int res);
}
