/*
 * Base dialog that removes the title bar, sets the subclass's layout, binds fields marked with IOC
 * to views by id, and then calls onCreateBase, so subclasses find their views ready. Fields with
 * click set send taps to onClick, which subclasses override.
 */
package com.garsalor.diigobase;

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
 * Dialog 基类
 * */

public abstract class BaseAlertDialog extends AlertDialog implements View.OnClickListener{

    public BaseAlertDialog(Context context) {
        super(context);
    }

    public BaseAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-title feature has to be requested before content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // There is no zero check or opt-out here as in the activity base, so layoutResource must
        // name a real layout and binding always runs.
        setContentView(layoutResource());

        iocView();

        onCreateBase(savedInstanceState);
    }

    /**
     * 查找控件
     * */
    @SuppressWarnings("unchecked")
    private void iocView() {

        // Same binding as in the activity base: only fields declared by the concrete class are
        // handled, fields already set are skipped, and each field's failure is logged and skipped.
        Field[] fields = getClass().getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                try {

                    field.setAccessible(true);
                    if (field.get(this) == null && field.isAnnotationPresent(IOC.class)) {

                        IOC viewInject = field.getAnnotation(IOC.class);
                        int id = viewInject.id();
                        field.set(this, findViewById(id));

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
}
