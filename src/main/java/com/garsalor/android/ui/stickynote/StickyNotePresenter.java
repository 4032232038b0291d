/*
 * Loads one annotation by its md5 from the local annotation store and pushes its color,
 * highlighted text and note into the view. Saving or deleting writes the note through
 * updateStickNote. It then posts an InlineCommentEvent on the default EventBus with the new
 * content and the annotation id, hides the progress dialog and closes the screen.
 */
package com.garsalor.android.ui.stickynote;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.android.base.util.TextUtil;
import com.garsalor.android.event.InlineCommentEvent;

import dao.Annotation;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class StickyNotePresenter extends MPresenter<StickyNoteContract.View, Garsalor> implements StickyNoteContract.Presenter {
    private String annmd5;
    private Annotation mAnnotation;
    /**
     * Holds the note as loaded. It stays null when the annotation had no note and is not updated
     * after saving.
     */
    private String annotationNote;

    public StickyNotePresenter(StickyNoteContract.View view, Garsalor app) {
        super(view, app);
    }

    @Override
    public void processIntent(@NonNull String annotation) {

        this.annmd5 = annotation;
        // processIntent must run before any save or delete, since they all read mAnnotation.
        mAnnotation = mDataManager.annotationDataSource.loadLocalAnnotation(annmd5);

        setupViewData();
    }

    private void setupViewData() {

        // A null annotation leaves the view untouched. A bad or missing color in the JSON extra is
        // only printed, so the text and note are still set.
        if (mAnnotation != null) {
            try {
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
        // Unlike updateInlineComment, this writes content without an empty check.
        mDataManager.annotationDataSource.updateStickNote(mAnnotation.getAnnMD5(), content);
        EventBus.getDefault().post(new InlineCommentEvent(content, mAnnotation.getAnnId()));
        finishCurrentActivity();
    }

    @Override
    public void updateInlineComment() {
        String content = checkContent();
        // checkContent returns null after a toast for empty text, so nothing is written and the
        // screen stays open.
        if (!TextUtils.isEmpty(content)) {
            mDataManager.annotationDataSource.updateStickNote(mAnnotation.getAnnMD5(), content);
            EventBus.getDefault().post(new InlineCommentEvent(content, mAnnotation.getAnnId()));
            finishCurrentActivity();
        }

    }


    @Override
    public void deleteInlineComment() {

        // Deletion stores an empty string but posts null content, so event subscribers see null
        // for a removed note.
        mDataManager.annotationDataSource.updateStickNote(mAnnotation.getAnnMD5(), "");
        EventBus.getDefault().post(new InlineCommentEvent(null, mAnnotation.getAnnId()));
        finishCurrentActivity();

    }

    private String checkContent() {
        String content = mView.getAnnotationNode();
        if (TextUtils.isEmpty(content)) {
            mView.toast("content can't be empty");
            content=null;
        }
        return content;
    }

    @Override
    public String getAnnotationNote() {
        return annotationNote;
    }

    private void finishCurrentActivity() {
        // Dismisses the progress dialog whether or not it was shown, then closes the view.
        mView.setProgressShown(false);
        mView.finish();
    }

}
