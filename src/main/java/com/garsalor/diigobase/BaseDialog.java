/*
 * Base dialog that drops the title bar, inflates the subclass layout, fills its null @IOC fields
 * with views found by id, and registers this dialog as their click listener when the annotation
 * asks. Only after that does it call onCreateBase, so subclasses can use those fields there.
 */
package com.garsalor.diigobase;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import com.garsalor.diigobase.common.IOC;
import com.garsalor.diigobase.util.LogUtil;

import java.lang.reflect.Field;

/**
 * Dialog 基类: sets the layout, injects the @IOC fields, then calls onCreateBase.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView below, because the window refuses feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(layoutResource());
        // Runs after setContentView because findViewById has no views to find before it.
        iocView();
        onCreateBase(savedInstanceState);
    }

    /**
     * 查找控件
     */
    private void iocView() {
        // Only fields declared on the concrete subclass are scanned, not those of superclasses
        // between it and this class.
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                if (field.get(this) == null && field.isAnnotationPresent(IOC.class)) {
                    IOC viewInject = field.getAnnotation(IOC.class);
                    // If the id is not in the layout this stores null, and the click step below
                    // skips it.
                    field.set(this, findViewById(viewInject.id()));
                    if (viewInject.click()) {
                        Object object = field.get(this);
                        if (object instanceof View) {
                            ((View) object).setOnClickListener(this);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure on one field is logged and the loop goes on to the next.
                LogUtil.e("IOC Exception", e.getMessage());
            }
        }
    }

    /**
     * 布局资源
     */
    @LayoutRes
    protected abstract int layoutResource();

    /**
     * 创建
     */
    protected abstract void onCreateBase(@Nullable Bundle savedInstanceState);

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
    }
}
