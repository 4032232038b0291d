/*
 * Main-screen presenter that turns view requests into data-manager calls and sends results back
 * through the view. Counting read-later items runs synchronously on the caller's thread. Pay-plan
 * refresh and bookmark saving run on RxJava's io scheduler, and only the bookmark result returns
 * to the main thread, where it is shown as a toast. A temp photo file is fixed once in the
 * constructor and reused for every request.
 */
package com.garsalor.diigomodule.ui.home;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;

import com.garsalor.diigomodule.diigobaseUI.common.MPresenter;
import com.garsalor.diigomodule.diigobaseUI.util.FileUtil;
import com.garsalor.diigomodule.diigobaseUI.util.StringUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TimeUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class MainPresenter extends MPresenter<MainContract.View> implements MainContract.Presenter {
    /**
     * Time of the last pay-plan refresh; it starts at 0, so the first call always passes the
     * 10-second check.
     */
    private long refreshPayPlanTime;
    private File tempFile;

    public MainPresenter(MainContract.View view) {
        super(view);
        // The file name is built from the construction time, so every getTempFile call returns
        // this same path.
        tempFile=new File(Environment.getExternalStorageDirectory(),filterPhotoFileName());
    }



    @Override
    public void checkLocalTagData() {
        mDataManager.tagDataSource.checkLocalTagData();
    }

    @Override
    public void updateReadLaterCount() {
        // Loads every item with status READ_NO in a single page from 0 to Integer.MAX_VALUE and
        // reports only the list size.
        mView.updateReadLaterCount(mDataManager.itemDataSource.loadItemsByPage("READ_NO", 0, Integer.MAX_VALUE).size());
    }

    @Override
    public void loadUserPayPlanInfo() {
        long now = System.currentTimeMillis();
        // Throttles refreshes to one per 10 seconds: calls at t, t+5s and t+11s fire, skip and
        // fire. The request is subscribed with no handlers, so its result and any error are
        // dropped.
        if (now - refreshPayPlanTime > 10000L) {
            refreshPayPlanTime = System.currentTimeMillis();
            mDataManager.payPlanDataSource.getUserPlan(true).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    @Override
    public File getTempFile() {
        return tempFile;
    }

    @Override
    public void uploadImage(File imagePath) {
        String fileName = imagePath.getName();
        // The copy is named from the source path plus the current UTC time, so repeated uploads of
        // one file get distinct names.
        File sdcardFile = FileUtil.getTemImageFile(imagePath.getPath() + TimeUtil.getUTCTime());
        // The item is recorded only when a target file exists and the copy succeeded; otherwise
        // nothing happens and nothing is reported.
        if (sdcardFile != null && FileUtil.saveFile(imagePath, sdcardFile)) {
            Item item = Item.GenerateImage(GarsalorServiceimpl.getInstance().getUserId());
            // Stores the generated URL, the original file name, type image and the local copy's
            // path.
            mDataManager.itemDataSource.addItem(item.url, fileName, "image", sdcardFile.getPath());
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void addBookmark(String url) {
        // An empty or null URL never reaches the network and gets a toast instead.
        if (!TextUtils.isEmpty(url)) {
            String saveUrl = StringUtil.prepareUrl(url);
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) {
                    emitter.onNext(mDataManager.itemDataSource.tryGetTitle(saveUrl));
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .flatMap(new Function<String, ObservableSource<Boolean>>() {
                        @Override
                        public ObservableSource<Boolean> apply(String response) throws Exception {
                            // Uses the fetched title, or the prepared URL itself when the title
                            // comes back empty.
                            return mDataManager.itemDataSource.saveToGarsalor(saveUrl, (TextUtils.isEmpty(response) ? saveUrl : response), "bookmark", "", "");
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean bool) throws Exception {
                            // A false result ends silently, with no success or failure toast.
                            if (bool) {
                                mView.toast("Saved!");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            mView.toast("Bookmark could not be saved");
                        }
                    });
        } else {
            mView.toast("bookmark url can't be empty");
        }
    }

    @Override
    public void undoMarkAsRead(com.garsalor.diigomodule.database.model.Item item) {
       
    }

    /**
     * Builds IMG_ plus the date and time digits in yyyyMMdd_HHmmss form and the .jpg extension,
     * using the default locale and time zone. The quoted IMG is kept literally, and the
     * underscores pass through unchanged.
     */
    private String filterPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return format.format(date) + ".jpg";
    }
}
