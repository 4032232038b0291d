/*
 * Gives a reusable transformer that subscribes an observable on the io scheduler and delivers its
 * items on the Android main thread.
 */
package com.garsalor.android.base.util;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxUtil {

    public static <T> Observable.Transformer<T, T> normalSchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> upstream) {
                // subscribeOn sets where the upstream work runs; observeOn then hands each item to
                // the main thread, where views can be changed.
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
