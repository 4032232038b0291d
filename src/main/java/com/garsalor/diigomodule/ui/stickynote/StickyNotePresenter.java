/*
 * Loads one annotation from local storage by its md5 and feeds its colour, text and inline note to
 * the sticky-note view. Saving and deleting both go through updateStickNote on an io thread, with
 * the result handled on the main thread: save writes the new text and delete writes an empty
 * string. On success each path asks GarsalorServiceimpl to refresh the tab for the annotation's
 * url and then closes the screen. Update and delete also post an InlineCommentEvent carrying the
 * annotation id. Every subscription is registered with addSubscription.
 */
package com.garsalor.diigomodule.ui.stickynote;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigomodule.diigobaseUI.common.MPresenter;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TextUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.ui.event.InlineCommentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class StickyNotePresenter extends MPresenter<StickyNoteContract.View> implements StickyNoteContract.Presenter {

    /**
     * Null when no local annotation matches the md5; the write methods read its md5, url and id.
     */
    private Annotation mAnnotation;
    /**
     * Set only when the loaded annotation has a non-empty inline note, so it stays null for a new
     * note; the activity uses this to choose its starting menu mode.
     */
    private String annotationNote;
    private String annmd5;



    public StickyNotePresenter(StickyNoteContract.View view) {
        super(view);
    }

    @Override
    public void processIntent(@NonNull String annmd5) {
        this.annmd5 = annmd5;
        // Loaded synchronously on the calling thread before any view data is set.
        mAnnotation = mDataManager.annotationDataSource.loadLocalAnnotation(this.annmd5);
        setupViewData();
    }

    private void setupViewData() {
        if (mAnnotation != null) {
            try {
                // The colour lives under the "color" key of the annotation's JSON extra; if
                // parsing fails, the colour is skipped but the text and note are still shown.
                JSONObject extraObject = new JSONObject(mAnnotation.getExtra());
                mView.setAnnotationColor(ColorUtil.getHighlightColor(extraObject.getString("color")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mView.setAnnotationText(TextUtil.getAnnotaionContent(mAnnotation));

            if (!TextUtils.isEmpty(mAnnotation.getInlineContent())) {
                mView.setAnnotationNote(mAnnotation.getInlineContent());
                annotationNote = mAnnotation.getInlineContent();
            }

        }
    }

    @Override
    public Annotation getAnnotation() {
        return mAnnotation;
    }

    @Override
    public void addInlineComment(String content) {
        // Stores content and, once the write emits, refreshes the tab and closes the screen
        // without posting an InlineCommentEvent, unlike updateInlineComment.
        Disposable disposable = mDataManager.annotationDataSource.updateStickNote(mAnnotation.getAnnMD5(), content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        GarsalorServiceimpl.getInstance().updateTab(mAnnotation.getUrl(), mAnnotation.getAnnMD5());
                        finishCurrentActivity();
                    }
                });
        addSubscription(disposable);
    }

    @Override
    public void updateInlineComment() {
        // A null return from checkContent, after its toast, means no write is started.
        String content = checkContent();
        if (!TextUtils.isEmpty(content)) {
            Disposable disposable = mDataManager.annotationDataSource.updateStickNote(mAnnotation.getAnnMD5(), content)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // Runs for whichever Boolean the write emits; the event carries the
                            // new text and the annotation id.
                            EventBus.getDefault().post(new InlineCommentEvent(content, mAnnotation.getAnnId()));
                            GarsalorServiceimpl.getInstance().updateTab(mAnnotation.getUrl(), mAnnotation.getAnnMD5());
                            finishCurrentActivity();
                        }
                    });
            addSubscription(disposable);
        }
    }

    @Override
    public void deleteInlineComment() {
        // Clearing is a write of the empty string, and the event's null content marks the note as
        // removed.
        Disposable disposable = mDataManager.annotationDataSource.updateStickNote(mAnnotation.getAnnMD5(), "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        EventBus.getDefault().post(new InlineCommentEvent(null, mAnnotation.getAnnId()));
                        GarsalorServiceimpl.getInstance().updateTab(mAnnotation.getUrl(), mAnnotation.getAnnMD5());
                        finishCurrentActivity();
                    }
                });
        addSubscription(disposable);

    }

    @Nullable
    private String checkContent() {
        String content = mView.getAnnotationNode();
        if (TextUtils.isEmpty(content)) {
            mView.toast("content can't be empty");
            return null;
        }
        return content;
    }

    @Override
    public String getAnnotationNote() {
        return annotationNote;
    }

    private void finishCurrentActivity() {
        // Hides the progress dialog before closing the view.
        mView.setProgressShown(false);
        mView.finish();
    }
}
