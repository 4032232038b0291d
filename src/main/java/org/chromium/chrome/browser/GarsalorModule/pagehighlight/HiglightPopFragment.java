/*
 * Shows a small, undimmed dialog at the bottom right that lists a page's highlights and lets the
 * user pick one. A caller injects a HighlighsSource through setAnnSource. onViewCreated builds the
 * RecyclerView and its adapter, and onStart sizes the window and subscribes to the source, passing
 * each non-null list through updateAnnotations to the adapter. Tapping a row reaches onItemClick,
 * which hands the annotation's MD5 to the source and closes the dialog. The source must be set
 * before onStart, because the subscription is made only there.
 */
package org.chromium.chrome.browser.GarsalorModule.pagehighlight;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garsalor.diigomodule.database.model.Annotation;
import com.garsalor.diigobase.util.UIUtil;
import com.garsalor.diigomodule.diigobaseUI.widget.MaxHeightView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.chromium.chrome.R;

public class HiglightPopFragment extends AppCompatDialogFragment implements HiglightPopInterface, HiglightsPageAdapter.ItemTouchCallback {


    /**
     * Starts empty and is then replaced by reference with the list given to updateAnnotations,
     * which is the same instance the adapter holds. Clearing it in clearContent therefore also
     * empties the adapter's rows.
     */
    private List<Annotation> annotations = new ArrayList<>();
    private static final String ARG_ANNS = "anns";

    private RecyclerView annsList;
    private HighlighsSource annSource;





    private HiglightsPageAdapter mAnnsAdapter;



    /**
     * With no source set this does nothing and the dialog stays open. Otherwise the source selects
     * the annotation before the dialog is dismissed.
     */
    @Override
    public void onItemClick(String annMd5) {
        if(annSource != null){
            annSource.selectAnnotatation(annMd5);
            dismiss();
        }

    }


    /**
     * Supplies the highlights to list and receives the chosen one, keyed by annotation MD5.
     */
    public interface HighlighsSource {
        Observable<List<Annotation>> getAnnotations();

        void selectAnnotatation(String md5);

    }


    /**
     * The arguments bundle stays empty. All data arrives later through setAnnSource and the
     * source's observable.
     */
    public static HiglightPopFragment newInstance() {
        HiglightPopFragment fragment = new HiglightPopFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the fragment itself as the dismiss and cancel listener. The try block means a
        // failure in these dialog calls is only logged.
        if(getDialog() != null){
            try {
                getDialog().setOnDismissListener(this);
                getDialog().setOnCancelListener(this);
                //其他属性在这里可以直接设置了~
                getDialog().setCanceledOnTouchOutside(true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onStart() {
        super.onStart();
        if(getDialog() != null){
            // The window is 310dp wide and wraps its content height. It sits 92dp up from the
            // bottom-right corner and leaves the screen behind it undimmed.
            WindowManager.LayoutParams params =
                    getDialog().getWindow().getAttributes();
            params.width = UIUtil.dipToPx(getContext(),310);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.y = UIUtil.dipToPx(getContext(),92);
            params.dimAmount = 0;
            getDialog().getWindow().setAttributes(params);
        }
        if(annSource != null){
            // Lists are delivered on the main thread because they update the adapter. Null lists
            // are dropped.
            annSource.getAnnotations().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Annotation>>() {
                @Override
                public void accept(List<Annotation> annotations) throws Exception {
                    if (annotations != null) {
                        updateAnnotations(annotations);
                    }
                }
            });
        }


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

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_highlight, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Caps the height only when the inflated root is a MaxHeightView.
        if(view instanceof MaxHeightView) {
            ((MaxHeightView) view).setMaxHeight(440);
        }


        annsList = (RecyclerView)view.findViewById(R.id.list);
        annsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAnnsAdapter = new HiglightsPageAdapter(getContext());
        annsList.setAdapter(mAnnsAdapter);
        // Registers the fragment as the row-click callback so that taps reach onItemClick.
        mAnnsAdapter.setmCallback(this);


    }




    /**
     * The list is stored even before the view exists. It reaches the adapter only once
     * onViewCreated has created it, and a null list is stored but not forwarded.
     */
    @Override
    public void updateAnnotations(List<Annotation> annotations) {
        this.annotations = annotations;
        if((mAnnsAdapter != null) && (annotations != null)){
            mAnnsAdapter.updateAnnotations(annotations);
        }
    }


    @Override
    public void setAnnSource(HighlighsSource source) {
        // A null source is ignored, so any earlier source stays in place.
        if(source != null){
            annSource = source;
        }
    }

    @Override
    public void destory() {

    }

    @Override
    public void clearContent() {
        if(annotations != null){
            annotations.clear();
        }

        if(mAnnsAdapter != null){
            mAnnsAdapter.notifyDataSetChanged();
        }
    }
}
