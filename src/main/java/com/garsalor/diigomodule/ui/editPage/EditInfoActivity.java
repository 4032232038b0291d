/*
 * Hosts the form for saving a new bookmark or editing an existing one: title, description, tags, a
 * private checkbox and a read-later checkbox, plus outliner and team choices. It acts as the view
 * for a presenter, which fills the fields and reads them back through the contract methods. Once
 * the user is signed in, a single presenter object serves both as the main presenter and as the
 * extra presenter handed to the share view. Typing in the tag field finds the word under the
 * cursor and asks the presenter for matching tags; picking one replaces that word. Finishing after
 * a successful save of shared content opens an annotation screen.
 */
package com.garsalor.diigomodule.ui.editPage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.BaseActivity;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigomodule.diigobaseUI.util.SoftKeyBoardListener;
import com.garsalor.diigomodule.diigobaseUI.util.StringUtil;
import com.garsalor.diigomodule.diigobaseUI.util.ToastUtil;
import com.garsalor.diigomodule.diigobaseUI.widget.CandidateView;
import com.garsalor.diigomodule.diigobaseUI.widget.DInnerShareView;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigobase.util.ImeUtil;
import com.garsalor.diigomodule.ui.common.GarsalorAlertDialog;

import java.util.List;

public class EditInfoActivity extends BaseActivity implements EditInfoContract.View, View.OnFocusChangeListener, CandidateView.SuggestInterface
{
    public static String ARGS_FROM_SHARE = "ARGS_FROM_SHARE";
    public static String ARGS_URL = "ARGS_URL";
    public static String ARGS_TITLE = "ARGS_TITLE";

    /**
     * The intent carries no target component, so the caller has to set one. A missing share flag
     * is read as true, meaning add new.
     */
    public static Intent newIntent(String url,boolean fromShare){
        Intent intent = new Intent();
        intent.putExtra(ARGS_URL,url);
        intent.putExtra(ARGS_FROM_SHARE,fromShare);
        return intent;
    }

    private Toolbar mToolbar;
    private EditText tagEt;
    private EditText titleEt;
    private EditText descriptionEt;
    private AppCompatCheckBox modeCb;
    private AppCompatCheckBox readLaterCb;
    private TextView guideTips;
    private CandidateView  suggestBar;
    /**
     * The keyboard listener shows the suggestion bar only while this is true.
     */
    private boolean showSuggestBar = false;

    private EditInfoContract.Presenter mPresenter;
    private EditInfoContractExtra extraPresenter;

    private DInnerShareView dShareView;

    private GarsalorAlertDialog  titleAlert;
    private GarsalorAlertDialog discardAlert;
    /**
     * Set by finishActivity just before finish, which reads it to decide whether to open the
     * annotation screen.
     */
    private boolean isSaved;
    private boolean isAddNew = true; // default is save ,otherwise is edit



    @Override
    protected int layoutResource()
    {
        return R.layout.activity_editinfo;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // A missing extra defaults to true. setupToolbar, reached from onCreateBase, picks the
        // toolbar title from this flag.
        isAddNew  = getIntent().getBooleanExtra(ARGS_FROM_SHARE,true);
        super.onCreate(savedInstanceState);
    }

    private void  stepViews()
    {
        mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        tagEt = (EditText) this.findViewById(R.id.tag_et);
        titleEt = (EditText)this.findViewById(R.id.title_et);
        descriptionEt = (EditText) this.findViewById(R.id.description_et);
        guideTips = (TextView)this.findViewById(R.id.guide_tips);
        dShareView = (DInnerShareView) this.findViewById(R.id.share_garsalor_view);
        modeCb = (AppCompatCheckBox)this.findViewById(R.id.mode_checkbox);
        readLaterCb = (AppCompatCheckBox)this.findViewById(R.id.read_later_checkbox);
        suggestBar = (CandidateView)this.findViewById(R.id.suggest_bar);
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState)
    {
        stepViews();

        if(GarsalorServiceimpl.getInstance().getContext() == null)
        {
            GarsalorServiceimpl.getInstance().setContext(this);
        }
        // When the user is not signed in, no presenter is created and mPresenter stays null.
        // finish still works because isSaved is false, so it never touches the presenter, and
        // onDestroy checks for null.
        if(GarsalorServiceimpl.getInstance().isLoginGarsalor())
        {
            // This one object is kept under both interfaces so the share view and the activity
            // talk to the same state.
            EditInfoPresenter presenter = new EditInfoPresenter(this);
            this.mPresenter = presenter;
            extraPresenter = presenter;
            // This runs before setupToolbar, so any share-status update it triggers finds no
            // action bar yet and only stores the flag. setupToolbar then applies that flag.
            mPresenter.processIntent(getIntent());
            setupToolbar();
            setupOther();
            mPresenter.loadOutliners();
            mPresenter.loadTeams();

        }else{
            ToastUtil.toast("Need Sign in Garsalor");
            GarsalorServiceimpl.getInstance().startLoginUI();
            finish();
        }

        titleEt.setOnFocusChangeListener(this);
        descriptionEt.setOnFocusChangeListener(this);
        tagEt.setOnFocusChangeListener(this);
        suggestBar.setService(this);
        tagEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Before each edit of the tag field, the quoting hint is shown.
                EditInfoActivity.this.showGuideMsg();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // start+count is the cursor position just after the inserted text. This call
                // records the word around it in temKeyInput, markStart and markEnd, and the
                // presenter's suggestions are matched against that word.
                checkReplaceField(s.toString(),start+count);


                // size() is called directly, so the presenter must return a list here and never
                // null.
                List<String> temlist = mPresenter.getSuggestedTags(temKeyInput);
                if(temlist.size() > 0)
                {
                    suggestBar.setVisibility(View.VISIBLE);
                    suggestBar.setSuggestions(temlist,true,true);
                }else{
                    suggestBar.clear();
                    suggestBar.setVisibility(View.GONE);
                }


            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener()
        {
            @Override
            public void keyBoardShow(int height)
            {
                if(showSuggestBar)
                {
                    suggestBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void keyBoardHide(int height)
            {
                suggestBar.setVisibility(View.GONE);
            }
        });
        String guideMsg = "Put \" \" around multiple words to save them as a single tag";
        guideTips.setText(guideMsg);

    }

    /**
     * The space-separated word under the cursor, or "" when the cursor sits past every word.
     */
    private String temKeyInput;
    /**
     * markStart and markEnd are the character span of that word, which pickSuggestionManually
     * replaces. Both are 0 when no word matched.
     */
    private int markStart = 0;
    private int markEnd = 0;

    /**
     * Walks the space-separated words and keeps a running offset. base is where a word starts, and
     * temBase is where it ends. For "foo bar" with inputEnd 5, "foo" spans 0..3, so it misses.
     * base then becomes 4, "bar" spans 4..7, and the result is markStart 4, markEnd 7, temKeyInput
     * "bar".
     */
    void checkReplaceField(String s,int inputEnd)
    {
        // split drops trailing empty strings. For "foo " with inputEnd 4, only "foo" (0..3) is
        // tested, so nothing matches, markEnd stays 0 and temKeyInput becomes "".
        String[] splits = s.split(" ");
        int base = 0;
        for(int index = 0 ; index < splits.length;index++)
        {
            String temKey = splits[index];
            int temBase = base+temKey.length();
            if(inputEnd >= base && inputEnd <= temBase)
            {
                markStart = base;
                markEnd = temBase;
                temKeyInput = temKey;
                break;
            }else{
                markEnd = 0;
                markStart = 0;
            }
            base = base + temKey.length() + 1;//plus 1 because of ' ' in the rear

        }
        // A match whose end is 0, such as an empty first word at the start of the text, is treated
        // the same as no match.
        if(markEnd == 0 )
        {
            temKeyInput = "";
        }
    }

    void showGuideMsg()
    {
        guideTips.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    private void   setupOther()
    {
        dShareView.setPresenter(extraPresenter);
        titleAlert = new GarsalorAlertDialog(this);
        titleAlert.setTitleText("Recommended title");
        titleAlert.setCommitButtonText("OK");
        titleAlert.setAlertCommitCallBack(new GarsalorAlertDialog.AlertDialogCommitCallBack()
        {
            @Override
            public void onCommit()
            {
                // The dialog applies the presenter's recommended title, not the text shown in its
                // message.
                titleEt.setText(mPresenter.getRecommendTitle());
            }
        });
        discardAlert = new GarsalorAlertDialog(this);
        discardAlert.setTitleText("Discard?");
        discardAlert.setAlertMsg("Are you sure to discard the changes?");
        discardAlert.setCommitButtonText("YES");
        discardAlert.setCancelButtonText("NO");
        discardAlert.setAlertCommitCallBack(new GarsalorAlertDialog.AlertDialogCommitCallBack()
        {
            @Override
            public void onCommit()
            {
                // Passing false leaves isSaved false, so finish opens no annotation screen.
                finishActivity(false);

            }
        });

    }

    private void setupToolbar()
    {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(isAddNew )
        {
            getSupportActionBar().setTitle("Save to Garsalor");

        }else{
            getSupportActionBar().setTitle("Edit");

        }
    }

    /**
     * Joins the presenter's tags with single spaces and wraps any tag that
     * StringUtil.checkSpaceChar flags in quotes, matching the guide text. For example, ["a", "b
     * c"] becomes a "b c".
     */
    @Override
    public void setupTagView()
    {
        List<String> tags = mPresenter.getTagList();
        StringBuilder builder = new StringBuilder();
        if(!ListUtil.isEmpty(tags))
        {
            for(int index = 0 , len = tags.size();index < len ; index++)
            {
                String temTags = tags.get(index);
                if(StringUtil.checkSpaceChar(temTags))
                {
                    temTags = String.format("\"%s\"",temTags);
                }
                if(index != len -1 )
                {
                    builder.append(temTags);
                    builder.append(" ");
                }else{
                    builder.append(temTags);
                }
            }
        }
        tagEt.setText(builder.toString());
    }

    @Override
    public void setTitleText(String str)
    {
        titleEt.setText(str);
        if( ! TextUtils.isEmpty(str))
        {
            // Puts the cursor at the end of the new title.
            titleEt.setSelection(str.length());
        }

    }

    @Override
    public void setDescriptionText(String str)
    {
        descriptionEt.setText(str);

    }

    @Override
    public void setPrivateMode(boolean isPrivate)
    {
        modeCb.setChecked(isPrivate);

    }

    @Override
    public void setStarMode(boolean isStar)
    {
        readLaterCb.setChecked(isStar);
    }

    @Override
    public void setUnreadShown(boolean shown)
    {
        readLaterCb.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getDescription()
    {
        return descriptionEt.getText().toString();
    }

    @Override
    public String getTitleText()
    {

        return titleEt.getText().toString();
    }

    @Override
    public String getTagsText()
    {

        return tagEt.getText().toString();
    }

    @Override
    public boolean isPrivate()
    {

        return modeCb.isChecked();
    }

    @Override
    public boolean isStar()
    {
        return readLaterCb.isChecked();
    }

    @Override
    public void updateOutlinerTextView(String text)
    {
        dShareView.updateOutlinerTextView(text);
    }

    @Override
    public void updateTeamTextView(String teamText)
    {
        dShareView.updateTeamTextView(teamText);
    }

    @Override
    public void setTeamViewShown(boolean shown)
    {

        dShareView.setTeamViewShown(shown);
    }

    @Override
    public void updateShareStatus(Boolean New)
    {
        // Before setupToolbar has run there is no action bar, so only the flag is stored and
        // setupToolbar applies it later.
        isAddNew = New;
        if(getSupportActionBar() != null)
        {
            if(isAddNew )
            {
                getSupportActionBar().setTitle("Save to Garsalor");

            }else{
                getSupportActionBar().setTitle("Edit");
            }
        }

    }

    @Override
    public void notifyOutlinerAdapter()
    {
        dShareView.notifyOutlinerAdapter();
    }

    @Override
    public void notifyTeamAdapter()
    {

        dShareView.notifyTeamAdapter();

    }

    @Override
    public void finishActivity(boolean isSuccess)
    {
        isSaved = isSuccess;
        this.finish();
    }

    @Override
    public void showRecommendTitleDialog(String title)
    {
        // An empty title is filled directly. A title of exactly "untitled" prompts for a
        // replacement, and any other title is left alone.
        if(TextUtils.isEmpty(titleEt.getText().toString()))
        {
            titleEt.setText(title);

        }else if("untitled".equals(titleEt.getText().toString())) {

            titleAlert.setAlertMsg("Do you wanna replace with this title:".concat(title).concat("?"));
            try
            {
                titleAlert.show();
            }catch (Exception e)
            {
            }

        }

    }

    @Override
    public void showDiscardDialog()
    {
        discardAlert.show();
    }

    @Override
    public void onClick(View v)
    {

        super.onClick(v);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_item_info_page, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Shows the Save item's title in white through HTML font markup.
        menu.findItem(R.id.save_bookmark_info).setTitle(Html.fromHtml("<font color='#ffffff'>"+"Save"+"</font>"));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if(itemId == android.R.id.home)
        {
            // A new bookmark asks before discarding. An edit closes at once without saving.
            if(isAddNew)
            {
                showDiscardDialog();

            }else {

                finishActivity(false);
            }
        }else if(itemId == R.id.save_bookmark_info)
        {
            mPresenter.save();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isRegisterEvents()
    {
        return false;
    }

    @Override
    public List<String> getTagResult()
    {
        return null;
    }

    @Override
    public void finish()
    {
        // Every exit path goes through here, including the discard dialog, finishActivity and the
        // sign-in failure in onCreateBase.
        ImeUtil.hideIme(titleEt);
        // Only a successful save of content that came from a share opens the annotation screen. It
        // passes the current title and the page URL, and the screen is kept out of recents.
        if(isSaved && mPresenter.isFromShare())
        {
            Intent data = new Intent(this, AnnotationActionActivity.class);
            data.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            data.putExtra("title", titleEt.getText().toString());
            data.putExtra("url", mPresenter.getPageUrl());
            startActivity(data);
        }
        // Replaces the default exit transition with a slide-out animation.
        overridePendingTransition(0, R.anim.pull_bottom_out);
        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        // mPresenter is null when the user was not signed in at creation.
        if(mPresenter != null)
        {
            mPresenter.unSubscribe();
        }
        super.onDestroy();
    }

    /**
     * Called when the focus state of a view has changed.
     * @param v        The view whose state has changed.
     * @param hasFocus focus state .
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Any focus change on the title, description or tag field hides the suggestion bar,
        // whether the field gains or loses focus.
        suggestBar.setVisibility(View.GONE);
    }

    @Override
    public void pickSuggestionManually(String str)
    {
        // A suggestion that StringUtil.checkSpaceChar flags is quoted so it stays one tag, and a
        // trailing space is added so typing can continue with the next tag.
        String printStr;
        if(StringUtil.checkSpaceChar(str))
        {
            printStr = String.format("\"%s\"",str);
        }else {
            printStr = str;
        }
        try
        {
            // Replaces the span found by checkReplaceField. If this throws, the text is left as it
            // was, but the bar and marks below are still reset.
            tagEt.getText().replace(markStart,markEnd,printStr+" ");
        }catch (Exception e)
        {

        }
        suggestBar.clear();
        markEnd = 0 ;
        markStart = 0;
        suggestBar.setVisibility(View.GONE);
    }


}
