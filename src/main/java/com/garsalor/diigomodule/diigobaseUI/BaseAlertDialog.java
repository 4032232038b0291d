/*
 * Base AlertDialog that drops the title bar, inflates the subclass layout, binds @IOC view fields
 * by reflection and then calls onCreateBase. Unlike the activity, it always binds views and has no
 * layout-0 check. Views are looked up in the dialog's own window, and clicks on fields marked
 * click go to this dialog's onClick.
 */
package com.garsalor.diigomodule.diigobaseUI;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.util.LogUtil;

import java.lang.reflect.Field;

/**
 * 基礎Dialog
 */

public abstract class BaseAlertDialog extends AlertDialog implements View.OnClickListener {

    @LayoutRes
    protected abstract int layoutResource();

    protected abstract void onCreateBase(@Nullable Bundle savedInstanceState);

    public BaseAlertDialog(Context context) {
        super(context);
    }

    public BaseAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, because
        // window features cannot be requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(layoutResource());
        iocView();
        onCreateBase(savedInstanceState);
    }

    /**
     * Only fields declared on the concrete subclass that are still null get bound; an error on one
     * field is logged and the rest are still tried.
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
}
