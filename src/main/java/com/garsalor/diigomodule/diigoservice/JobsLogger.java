/*
 * Sends job-queue log messages to Logcat under the "JOBS" tag.
 */
package com.garsalor.diigomodule.diigoservice;

import android.util.Log;

import com.birbit.android.jobqueue.log.CustomLogger;

class JobsLogger implements CustomLogger {
    private static final String TAG = "JOBS";
    final GarsalorServiceimpl garsalorServiceimpl;

    JobsLogger(GarsalorServiceimpl garsalorServiceimpl) {
        this.garsalorServiceimpl = garsalorServiceimpl;
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public void d(String text, Object... args) {
        // String.format throws if text has a format specifier without a matching argument.
        Log.d(TAG, String.format(text, args));
    }

    @Override
    public void e(Throwable t, String text, Object... args) {
        Log.e(TAG, String.format(text, args), t);
    }

    @Override
    public void e(String text, Object... args) {
        Log.e(TAG, String.format(text, args));
    }

    /**
     * Verbose messages are dropped.
     */
    @Override
    public void v(String text, Object... args) {
    }
}
