/*
 * Base application that stores itself in the static context, sets logging from isShowLog, installs
 * the crash handler only when logging is on, registers toasts, then calls onCreateBase.
 */
package com.garsalor.diigobase;

import android.app.Application;
import android.content.Context;

import com.garsalor.diigobase.util.CrashUtil;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigobase.util.ToastUtil;

/**
 * Application 基类
 * */
public abstract class DApplication extends Application {

	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();

		context = this;

		LogUtil.setLogStatus(isShowLog());

		if (isShowLog()) CrashUtil.getInstance().init(this);

		ToastUtil.register(this);

		onCreateBase();
	}

	/**
	 * 是否开启调试模式
	 * */
	public abstract boolean isShowLog();

	/**
	 * 创建
	 * */
	protected abstract void onCreateBase();

}
