/*
 * Dialog for viewing one highlight and editing its sticky note. newInstene stores the annotation
 * MD5 in the arguments. onViewCreated reads it back, loads the annotation locally to fill the
 * color swatch, text and existing note, and prepares a discard alert. Done writes the note on an
 * IO thread, then on the main thread asks the tab to update for the annotation's URL and closes
 * the dialog. Cancel closes at once unless the text was edited, in which case committing the
 * discard alert closes it. setTab must be called before Done for the tab refresh to happen.
 */
package org.chromium.chrome.browser.GarsalorModule.pagehighlight;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garsalor.diigomodule.database.Injection;
import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.diigomodule.diigobaseUI.util.TextUtil;
import com.garsalor.diigomodule.ui.common.GarsalorAlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.tab.Tab;
import org.json.JSONException;
import org.json.JSONObject;

public class StickNotePopFragement extends AppCompatDialogFragment implements View.OnClickListener, GarsalorAlertDialog.AlertDialogCommitCallBack{

    private static final String ARG_ANNMD5 = "annmd5";

    private EditText commentFleld;
    private View rootView;
    /**
     * Set by any text change after updateContentUI attaches the listener. The listener is attached
     * after the existing note is filled in, so prefilling alone does not count as an edit. Nothing
     * resets it to false.
     */
    private boolean isEditComment = false;

    /**
     * Loaded in updateContentUI. It is null when the MD5 is empty or unknown, which leaves the
     * fields blank and skips the tab update on Done.
     */
    private Annotation annotation;

    private View annColorView;
    private TextView annContentView;
    private GarsalorAlertDialog discardAlert;
    /**
     * Held weakly so that the dialog does not keep the tab alive. It is cleared in onDestroyView.
     */
    private WeakReference<Tab> tab;


    /**
     * The MD5 travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static StickNotePopFragement newInstene(String annMd5) {
        StickNotePopFragement fragement = new StickNotePopFragement();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ANNMD5, annMd5);
        fragement.setArguments(bundle);
        return fragement;
    }






    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            try {
                getDialog().setOnDismissListener(this);
                getDialog().setOnCancelListener(this);
                //其他属性在这里可以直接设置了~
                getDialog().setCanceledOnTouchOutside(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setTab(Tab tab){
        this.tab = new WeakReference<Tab>(tab);
    }


    /**
     * Read from the arguments in onViewCreated. An empty or null value skips both loading and
     * saving.
     */
    private String annMd5;

    @Override
    @SuppressLint("CheckResult")
    public void onStart() {
        super.onStart();
        getDialog();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("test", "onResume");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("test", "onDestroyView");
        // Releases references tied to this view. setTab must be called again before a later Done
        // can refresh the tab.
        if(tab != null){
            tab =null;
        }

        annotation = null;
        discardAlert = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clears the window's default background so that only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        annMd5 = getArguments().getString(ARG_ANNMD5);

        annColorView = view.findViewById(R.id.annotation_color);
        annContentView = (TextView)view.findViewById(R.id.annotation_tv);
        rootView = view.findViewById(R.id.root_view);

        commentFleld = (EditText)view.findViewById(R.id.annotation_note_et);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.done_btn).setOnClickListener(this);

        // Must run after the views are looked up, since it writes into them and attaches the edit
        // listener.
        updateContentUI();
        // The alert is built once per view. Its commit callback is this fragment's onCommit, and
        // touches outside the alert do not cancel it.
        discardAlert = new GarsalorAlertDialog(getContext());
        discardAlert.setTitleText("Discard?");
        discardAlert.setAlertMsg("Are you sure to discard the changes?");
        discardAlert.setCommitButtonText("YES");
        discardAlert.setCancelButtonText("NO");
        discardAlert.setAlertCommitCallBack(this);
        discardAlert.setCanceledOnTouchOutside(false);

    }

    private void updateContentUI(){
        if(!TextUtils.isEmpty(annMd5)){
            // Loads synchronously on the calling thread, unlike the write in updateComment.
            annotation = Injection.provideDataRepository().annotationDataSource.loadLocalAnnotation(annMd5);
            if(annotation != null) {

                // A JSON error in extra, such as a missing color key, leaves the swatch at its
                // layout default. The text and note are still filled in.
                try {
                    JSONObject extra = new JSONObject(annotation.getExtra());
                    String color = extra.getString("color");
                    int colorId = ColorUtil.getHighlightColor(color);
                    int highlightColor = getResources().getColor(colorId);

                    annColorView.setBackgroundColor(highlightColor);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String content = TextUtil.getAnnotaionContent(annotation);

                annContentView.setText(content);


                // Focus moves to the field only when there is an existing note to edit.
                if (!TextUtils.isEmpty(annotation.getInlineContent())) {
                    commentFleld.setText(annotation.getInlineContent());
                    commentFleld.requestFocus();
                }


                commentFleld.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        isEditComment = true;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }
    }


    /**
     * Returns the field's text unchanged, which may be empty.
     */
    private String checkComment() {
        return commentFleld.getText().toString();
    }


    private void updateComment(){
        String comment = checkComment();

        if(!TextUtils.isEmpty(annMd5)) {
            // Writes on the IO scheduler and handles the result on the main thread, because the
            // callback touches the tab and dismisses the dialog. The Boolean result is not
            // inspected, so the dialog closes once any result arrives. With an empty MD5 nothing
            // runs and the dialog stays open.
            Injection.provideDataRepository().annotationDataSource.updateStickNote(annMd5, comment).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // The tab may be missing because it was never set, was cleared in
                    // onDestroyView, or was collected. In each of these cases the update is
                    // skipped and the dialog is still dismissed.
                    Tab currentTab = tab != null ? tab.get() : null;
                    if(currentTab != null && annotation != null) {
                        currentTab.updateTab(annotation.getUrl(),annMd5);
                    }
                    dismiss();
                }
            });
        }
    }








    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel with edits asks for confirmation first, otherwise it closes without writing
        // anything. Done always attempts the save.
        if (id == R.id.cancel_btn) {
            if(isEditComment) {
                discardAlert.show();
            }else {
                dismiss();
            }
        } else if (id == R.id.done_btn) {
            updateComment();
        }
    }

    /**
     * Commit callback of the discard alert registered in onViewCreated. It closes this dialog
     * without writing the note.
     */
    @Override
    public void onCommit() {
        dismiss();

    }
}
