/*
 * Tracks the app's open activities in a stack, so that the top one, one activity, all of them, or
 * all but one can be finished from anywhere. addActivity pushes onto the stack, and it must come
 * before currentActivity or finishActvity, which read the top element. The finish methods remove
 * entries and call finish on each one. The stack is a static field, created on the first add and
 * shared by every instance.
 */
package com.garsalor.diigomodule.diigobaseUI.common;

import android.app.Activity;
import android.content.Context;

import com.garsalor.diigobase.util.LogUtil;

import java.util.Iterator;
import java.util.Stack;

/**
 * 用于管理Activity堆栈的管理类
 */
public class ActivityStackManager {

	/**
	 * Created on the first getInstance call; synchronized so that two threads cannot each create
	 * one.
	 */
	private static ActivityStackManager mManager;
	private static Stack<Activity> mStack;

	public static synchronized ActivityStackManager getInstance() {
		if (mManager == null) {
			mManager = new ActivityStackManager();
		}
		return mManager;
	}

	public void addActivity(Activity activity) {
		if (mStack == null) {
			mStack = new Stack<>();
		}
		mStack.add(activity);
		LogUtil.v("Activity add", activity.getClass().getSimpleName());
	}

	/**
	 * Throws if no activity has been added yet, because the stack is then null, and also once the
	 * stack is empty.
	 */
	public Activity currentActivity() {
		Activity activity = mStack.lastElement();
		return activity;
	}

	public void finishActvity() {
		Activity activity = mStack.lastElement();
		LogUtil.v("Remove stack's top Activity", activity.getClass().getSimpleName());
		finishAct(activity);
	}

	public void finishAct(Activity activity) {
		if (activity != null) {
			LogUtil.v("Remove Activity", activity.getClass().getSimpleName());
			mStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * Removes every entry whose exact class equals cls, but not subclasses; the iterator's remove
	 * keeps the loop valid while entries are taken out.
	 */
	public void finishAct(Class<?> cls) {
		Iterator<Activity> iterator = mStack.iterator();
		while (iterator.hasNext()) {
			Activity next = iterator.next();
			if (next.getClass().equals(cls)) {
				iterator.remove();
				next.finish();
			}
		}
	}
	
	/**
	 * 结束栈内所有的Activity
	 */
	public void finishAll() {
		if (mStack != null) {
			for (int i = 0; i < mStack.size(); i++) {
				if (null != mStack.get(i)) {
					LogUtil.v("Clear Activity stack", mStack.get(i).getClass().getSimpleName());
					mStack.get(i).finish();
				}
			}
			mStack.clear();
		}
	}

	/**
	 * 除cls外做 finish操作
	 * 
	 * @param cls
	 */
	public void finishOthers(Activity cls) {
		if (mStack != null) {
			for (int i = 0; i < mStack.size(); i++) {
				if (null != mStack.get(i)) {
					Activity item = mStack.get(i);
					LogUtil.v("Clear Activity stack", item.getClass().getSimpleName());
					if (!cls.equals(item)) {
						// i-- keeps the index on the element that slid into the removed slot; e.g.
						// with [A, B, C] and cls B, removing A at 0 moves B to 0, and the next
						// pass checks it.
						mStack.remove(i--);
						item.finish();
					}
				}
			}
		}
	}

	/**
	 * 退出APP
	 */
	public void exitAPP(Context context) {
		try {
			finishAll();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("Exception", e.getMessage());
		}
	}

}
