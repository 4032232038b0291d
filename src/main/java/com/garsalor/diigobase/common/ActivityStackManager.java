/*
 * Keeps a process-wide stack of activities so any code can reach the top one or finish activities
 * by instance, by class, or all at once. The stack is static and created lazily by addActivity, so
 * that call has to come before the lookup and finish methods, which use the stack without a null
 * check. Every finish path both removes the activity from the stack and calls Activity.finish.
 */
package com.garsalor.diigobase.common;

import android.app.Activity;
import android.content.Context;

import com.garsalor.diigobase.util.LogUtil;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity 管理类
 */
public class ActivityStackManager {
    private static ActivityStackManager mManager;
    private static Stack<Activity> mStack;

    /**
     * Synchronized so two threads cannot create separate managers; the stack is static and shared
     * by all callers either way.
     */
    public static synchronized ActivityStackManager getInstance() {
        if (mManager == null) mManager = new ActivityStackManager();
        return mManager;
    }

    /**
     * Add Activity in stack
     *
     * @param act
     */
    public void addActivity(Activity act) {
        if (mStack == null) mStack = new Stack<Activity>();
        mStack.add(act);

        LogUtil.v("Activity add", act.getClass().getSimpleName());
    }

    public Activity currentActivity() {
        // Stack.lastElement throws NoSuchElementException when the stack is empty.
        return mStack.lastElement();
    }

    /**
     * Remove top activity in stack
     */
    public void finishActvity() {
        Activity act = mStack.lastElement();

        LogUtil.v("Remove stack's top Activity", act.getClass().getSimpleName());

        finishAct(act);
    }

    /**
     * Remove Activity in stack
     *
     * @param act
     */
    public void finishAct(Activity act) {
        // A null activity is ignored; an activity that is not in the stack is still finished.
        if (act != null) {
            LogUtil.v("Remove Activity", act.getClass().getSimpleName());

            mStack.remove(act);
            act.finish();
        }
    }

    public void finishAct(Class<?> cls) {
        // Iterator.remove lets entries be dropped while looping; matching is on the exact class,
        // so subclasses are left alone.
        for (Iterator<Activity> iterator = mStack.iterator(); iterator.hasNext(); ) {
            Activity act = iterator.next();
            if (act.getClass().equals(cls)) {
                iterator.remove();
                act.finish();
            }
        }
    }

    /**
     * Destory All Activity
     */
    public void finishAll() {
        // Finishes each entry from the bottom up, then clears, so the stack ends empty even when
        // some entries were null.
        if (mStack != null) {
            for (int i = 0; i < mStack.size(); i++) {
                if (mStack.get(i) != null) {

                    LogUtil.v("Clear Activity stack", mStack.get(i).getClass().getSimpleName());
                    mStack.get(i).finish();
                }
            }
            mStack.clear();
        }
    }

    public void exitAPP(Context context) {
        // Any exception from finishing is caught and logged, and it only reaches the log while
        // LogUtil is enabled.
        try {
            finishAll();
        } catch (Exception e) {
            e.printStackTrace();

            LogUtil.e("Exception", e.getMessage());
        }
    }
}
