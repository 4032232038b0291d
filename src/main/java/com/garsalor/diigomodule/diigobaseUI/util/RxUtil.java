/*
 * Reactive helpers: a transformer that runs upstream work on the IO scheduler and delivers results
 * on the Android main thread, and a pipeline that saves a remote image to external storage. The
 * pipeline downloads the image with Glide, copies the cached file into a "garsalor" folder under a
 * name built from the title, and asks the media scanner to index it. It then emits the file's Uri
 * on the main thread, or an error if the download or copy fails.
 */
package com.garsalor.diigomodule.diigobaseUI.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garsalor.diigomodule.diigobaseUI.glide.mode.ImageModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class RxUtil {

    public static <T> ObservableTransformer<T, T> normalSchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Apply it with compose(); subscription work runs on an IO thread and every
                // emission is observed on the main thread.
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static Observable<Uri> saveImageAndGetPathObservable(final Context context, final String url, final String title) {
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(final ObservableEmitter<File> emitter) throws Exception {
                // The subscribeOn(mainThread) nearest this create decides where this block runs,
                // so the Glide request starts on the main thread. The later subscribeOn(io) does
                // not override it.
                Glide.with(context).load(new ImageModel(url)).downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        emitter.onNext(resource);
                        emitter.onComplete();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // The Glide exception is replaced by a generic message, so subscribers see
                        // only this text.
                        emitter.onError(new Exception("Can't download image now"));
                    }
                });
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()).flatMap(new Function<File, ObservableSource<Uri>>() {
            @Override
            public ObservableSource<Uri> apply(File downloadedFile) {
                // The folder is created at most once, under the root of external storage.
                File myDir = new File(Environment.getExternalStorageDirectory(), "garsalor");
                if (!myDir.exists()) {
                    myDir.mkdir();
                }
                String fname = title;
                if(!StringUtil.isImageNameString(fname)){
                    // Titles without a known image suffix get ".jpg". For example, "cat" becomes
                    // "cat.jpg", while "cat.png" is kept.
                    fname += StringUtil.IMAGE_JPG;
                }
                // getName drops any directory part the title carried; for example, "a/b.jpg"
                // becomes "b.jpg", so the file stays inside myDir.
                fname = new File(fname).getName();
                File file = new File(myDir, fname);

                try {
                    // A failed copy is logged and ends the stream with the error.
                    FileUtil.copyFileUsingFileChannels(downloadedFile, file);
                } catch (IOException e) {
                    e.printStackTrace();
                    return Observable.error(e);
                }

                Uri uri = Uri.fromFile(file);
                Intent scanFileIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                // The scan broadcast lets gallery apps find the copied file without waiting for a
                // full media rescan.
                context.sendBroadcast(scanFileIntent);

                return Observable.just(uri);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }
}
