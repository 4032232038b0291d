/*
 * Backs the screen that saves a page as a bookmark. processIntent takes the URL and title either
 * from text shared with ACTION_SEND or from explicit extras, looks up any stored item for that
 * URL, and pushes that item's title, description, privacy and star flags to the view. Tags are
 * kept in mTagList and flattened into the comma-joined currentTags string. Outliners and teams
 * load asynchronously into wrapper lists whose isSelect flags the view toggles, and each
 * commit/cancel pair snapshots or restores those flags. save() re-reads the tag text from the
 * view, creates a local item when none exists, and writes everything through the data manager,
 * relying on pageUrl and item that only processIntent sets.
 */
package com.garsalor.diigomodule.ui.editPage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

import com.garsalor.diigomodule.database.model.Item;
import com.garsalor.diigomodule.database.model.Outliner;
import com.garsalor.diigomodule.database.model.Tag;
import com.garsalor.diigomodule.database.model.Team;
import com.garsalor.diigomodule.diigobaseUI.common.MPresenter;
import com.garsalor.diigomodule.diigobaseUI.util.GlobalValueUtil;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigomodule.diigobaseUI.util.StringUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Several getters return the live list fields, so the view sees later in-place changes such as
 * clear and addAll on mTagList.
 */
public class EditInfoPresenter extends MPresenter<EditInfoContract.View> implements EditInfoContract.Presenter, EditInfoContractExtra{

    /**
     * Separator used both to split the stored tag, outliner-id and group-name strings and to join
     * tags and display titles.
     */
    public static final String comma = ",";

    private String pageUrl;
    /**
     * Tags in entry order. addTag and handleTagList keep it free of duplicates.
     */
    private List<String> mTagList = new ArrayList<>();
    private List<String> mRecommendTagList = new ArrayList<>();
    private String title;
    private List<String> tagClouds = new ArrayList<>();
    private List<String> suggestedTags = new ArrayList<>();
    private Item item;
    /**
     * Comma-joined tags, or "no_tag" when there are none. This is the value save writes to the
     * item.
     */
    private String currentTags;
    private List<OutlinerWrapper> outliners = new ArrayList<>();
    /**
     * Outliner ids parsed from the stored item. Matching outliners get isAdded set and are moved
     * to the front of the list.
     */
    private List<String> outlinerIds = new ArrayList<>();
    /**
     * Wrappers that were selected at the last outliner commit. onCancelOutliner restores isSelect
     * from this snapshot.
     */
    private List<OutlinerWrapper> outlinerIdRecord = new ArrayList<>();
    /**
     * Joined titles of the item's existing outliners, used as a prefix for the text shown after a
     * commit.
     */
    private String preGenerateTitle;
    private String preTeamTitle;

    private List<TeamWrapper> teams = new ArrayList<>();
    /**
     * Group names parsed from the stored item, matched exactly against each team's group name.
     */
    private List<String> teamNames = new ArrayList<>();
    private List<TeamWrapper> teamIdRecord = new ArrayList<>();
    private String argsTitle;
    /**
     * Stays true when the intent lacks the extra, so a bare share intent takes the share path.
     */
    private boolean isFromShare = true;

    public EditInfoPresenter(EditInfoContract.View view) {
        super(view);
    }

    @Override
    public void processIntent(Intent intent) {
        // A missing ARGS_FROM_SHARE extra defaults to true.
        isFromShare = intent.getBooleanExtra(EditInfoActivity.ARGS_FROM_SHARE, true);
        if (isFromShare) {  //share from other apps
            String action = intent.getAction();
            // Only ACTION_SEND is read. Any other action leaves pageUrl null, so the item lookup
            // below is skipped.
            if (Intent.ACTION_SEND.equals(action)) {
                handleShareActionData(intent);
            }
        }else {
            pageUrl =  intent.getStringExtra(EditInfoActivity.ARGS_URL);
            argsTitle = intent.getStringExtra(EditInfoActivity.ARGS_TITLE);
        }

        loadRecommendTags();
        if (!TextUtils.isEmpty(pageUrl)) {
            item = mDataManager.itemDataSource.loadItemBy(pageUrl);
            if (item != null) {
                if (!TextUtils.isEmpty(item.getOutlinerIds())) {
                    // The regex also strips whitespace around each comma, so "12 , 34" yields
                    // ["12","34"].
                    outlinerIds = Arrays.asList(item.getOutlinerIds().split("\\s*" + comma+ "\\s*"));
                }

                // "no_tag" is the marker generateTagData writes for an empty list, so it is read
                // here as no tags.
                if(item.getTags() != null && !"no_tag".equals(item.getTags()) && item.getTags().length() > 0){
                    mTagList = new ArrayList<>(Arrays.asList(item.getTags().split("\\s*" + comma + "\\s*" )));
                    currentTags = item.getTags();
                }
                if (!TextUtils.isEmpty(item.getGroupNames())) {
                    // Splits on bare commas, so any spaces around a name stay part of it.
                    teamNames = Arrays.asList(item.getGroupNames().split(comma));
                }
                // The shared subject, set synchronously by handleShareActionData, takes precedence
                // over the stored title.
                mView.setTitleText(TextUtils.isEmpty(title) ? item.getTitle() : title);
                if (!TextUtils.isEmpty(item.getDescripton())) {
                    mView.setDescriptionText(item.getDescripton());
                }

                if (item.getMode() != null) {
                    // Mode 2 means private. save writes 2 for private and 0 otherwise.
                    mView.setPrivateMode(2 == item.getMode().intValue());
                }
                if (item.getStared() != null && item.getLink_id() > 0) {
                    // The star flag is inverted: 0 means starred, matching save's isStar ? 0 : 1.
                    // It is applied only when link_id is positive.
                    mView.setStarMode(item.getStared() == 0);
                }
                mView.updateShareStatus(false);
            }else {
                // For a URL with no stored item, the passed title and the global save and
                // read-later defaults are used.
                if (!TextUtils.isEmpty(argsTitle)) {
                    title = argsTitle;
                    mView.setTitleText(title);
                }
                mView.setPrivateMode(GlobalValueUtil.getSaveMode());
                mView.setStarMode(GlobalValueUtil.getReadlaterMode());
                mView.updateShareStatus(true);
            }
        }

        mView.setupTagView();
        // The unread option is shown for new items and for stored items of type bookmark or pdf.
        if (item == null || (item != null && ("bookmark".equals(item.getItemType()) || "pdf".equals(item.getItemType())))) {
            mView.setUnreadShown(true);
        }
    }

    @SuppressLint("CheckResult")
    private void handleShareActionData(Intent intent) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        // When EXTRA_TEXT is empty, falls back to the string form of the clip data, which is only
        // read on SDK 16 and above.
        if (TextUtils.isEmpty(text) && Build.VERSION.SDK_INT >= 16 && intent.getClipData() != null) {
            text = intent.getClipData().toString();
        }

        Matcher matcher = Patterns.WEB_URL.matcher(TextUtils.isEmpty(text) ? "" : text);
        String url = null;
        while (matcher.find()) {
            if (url == null || !url.startsWith("http")) { //keep the first link that starts with "http"
                url = matcher.group();
            }
        }

        if (!TextUtils.isEmpty(url)) {
            pageUrl = StringUtil.prepareUrl(url);
            // An empty subject, one ending in ".com" or one containing "..." is treated as
            // unusable, so the title is fetched from the page instead.
            if (TextUtils.isEmpty(title) || title.endsWith(".com") || title.contains("...")) {
                addSubscription(Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) {
                        //try tryGetTitle in own thread
                        EditInfoPresenter.this.title = mDataManager.itemDataSource.tryGetTitle(pageUrl);
                        // The title field is written on the io thread. The value then reaches the
                        // consumer on the main thread.
                        emitter.onNext(EditInfoPresenter.this.title);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String title) {
                                // The dialog is skipped when the fetch returned "untitled" or when
                                // the URL already has a stored item.
                                if (!"untitled".equals(title) && item == null) {
                                    mView.showRecommendTitleDialog(title);
                                }

                            }
                        }));
            }else {
                this.title = title;
                mView.showRecommendTitleDialog(this.title);
            }

        } else {
            // Text with no URL ends the screen with a false result.
            mView.toast("you shared is not a url link");
            mView.finishActivity(false);
        }
    }

    @Override
    public List<String> getTagList() {
        return mTagList;
    }

    @Override
    public List<String> getRecommendTag() {
        return mRecommendTagList;
    }

    @Override
    public boolean addTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            // A duplicate tag shows a toast and returns false. An empty tag returns false without
            // a toast.
            if (mTagList.contains(tag)) {
                mView.toast(String.format("already added tag: %s", tag));
                return false;
            }
            mTagList.add(tag);
            return true;
        }
        return false;
    }

    @Override
    public String itemType() {
        return item != null ? item.getItemType() : null;
    }

    @Override
    public void setTagList(List<String> list) {
        mTagList.clear();
        if (!ListUtil.isEmpty(list)) { //empty list means delete all tags
            mTagList.addAll(list);
        }
        // Built from the argument, so a null or empty list gives "no_tag".
        currentTags = generateTagData(list);
        mView.setupTagView();
    }



    @Override
    public void save() {
        boolean updateTag = isUpdateTag();
        if (item == null) {
            // A new URL gets a local item of type bookmark. If none is produced, the screen
            // finishes with false.
            item = mDataManager.itemDataSource.generateLocalItem(pageUrl, "bookmark");
        }

        if (item != null) {
            item.setTitle(checkTitle());
            item.setDescripton(mView.getDescription());

            if (updateTag) {
                // Tags are written to the tag store only when isUpdateTag reported a change.
                mDataManager.tagDataSource.insertOrUpdate(mTagList);
            }

            item.setTags(currentTags);
            item.setMode(mView.isPrivate() ? 2 : 0);
            item.setStared(mView.isStar() ? 0 : 1);

            // Only wrappers with isSelect set are passed on. Both lists stay empty if outliners or
            // teams were never loaded.
            List<Long> outIds = new ArrayList<>();
            for (OutlinerWrapper wrapper : outliners) {
                if(wrapper.isSelect) {
                    outIds.add(wrapper.outliner.getId());
                }
            }
            List<Team> ts = new ArrayList<>();
            for (TeamWrapper wrapper : teams) {
                if (wrapper.isSelect) {
                    ts.add(wrapper.team);
                }
            }
            mDataManager.itemDataSource.updateItem(item, true, outIds, ts);
            GarsalorServiceimpl.getInstance().updateTab(item.getUrl(), null);
            mView.finishActivity(true);
        } else {
            mView.finishActivity(false);
        }

    }

    /**
     * Because getCurrentTags yields "no_tag" for an empty list, currentTags is never empty here. A
     * new item therefore always counts as changed, and for a stored item the strings are compared
     * exactly, so "a,b" against "b,a" counts as a change.
     */
    private boolean isUpdateTag() {
        handleTagList();
        getCurrentTags();
        if (item == null) {
            return !TextUtils.isEmpty(currentTags);
        }else{
            if(!TextUtils.isEmpty(currentTags) && !TextUtils.isEmpty(item.getTags())){
                return !(currentTags.equals(item.getTags()));
            }else{
                if(TextUtils.isEmpty(currentTags)){
                    return !TextUtils.isEmpty(item.getTags());
                }else {
                    return !TextUtils.isEmpty(currentTags);
                }
            }
        }

    }

    /**
     * Joins with commas and adds no trailing separator, e.g. ["a","b c"] becomes "a,b c". A null
     * or empty list becomes "no_tag".
     */
    private String generateTagData(List<String>tagList) {
        StringBuilder sb = new StringBuilder();
        if (!ListUtil.isEmpty(tagList)) {
            int size = tagList.size();
            for (int i = 0; i< size; i++) {
                if(i != size-1){
                    sb.append(tagList.get(i)).append(comma);
                }else {
                    sb.append(tagList.get(i));
                }
            }
        }else {
            sb.append("no_tag");
        }

        return sb.toString();
    }

    private String checkTitle() {
        if (TextUtils.isEmpty(mView.getTitleText())) {
            // Same placeholder string that handleShareActionData checks before offering a fetched
            // title.
            return "untitled";
        }
        return mView.getTitleText();
    }

    /**
     * Replaces mTagList with the parsed view text. It keeps first-seen order and drops duplicates
     * and empty entries.
     */
    private List<String> handleTagList() {
        List<String> viewList = parseStrToTags(mView.getTagsText());
        mTagList.clear();
        for (String s : viewList) {
            if (!mTagList.contains(s) && !TextUtils.isEmpty(s)) {
                mTagList.add(s);
            }
        }
        return mTagList;
    }

    /**
     * Splits the input into tags:
     * spaces and commas separate tags, except inside a double-quoted part,
     * which is taken as one tag with its spaces and commas kept.
     * Such as "tag1" "tag2" "tag with spaces"
     */
    private List<String> parseStrToTags(String input) {
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(input)) {
            char[] chars = input.toCharArray();
            boolean spaceQueueing = false;
            List<Character> tagBuff = new ArrayList<>();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                // 34 is the double-quote character. It toggles quoted mode, and the closing quote
                // flushes the buffer. The opening quote does not flush, so ab"cd" gives the single
                // tag "abcd".
                if (c == 34) { //double quote
                    if (!spaceQueueing) {
                        spaceQueueing = true;
                    }else {
                        addTagChars(result, tagBuff);
                        spaceQueueing = false;
                    }
                }else {
                    if (spaceQueueing) {
                        tagBuff.add(c);
                    }else {
                        // 44 is a comma. Outside quotes, a space or comma ends the current tag.
                        if (' ' == c || c == 44) { //space || ','
                            addTagChars(result, tagBuff);
                        }else {
                            tagBuff.add(c);
                        }
                    }
                }
            }

            // Flushes whatever is left. An unclosed quote keeps the rest as one tag: a "b c gives
            // ["a","b c"].
            addTagChars(result, tagBuff);
        }

        return result;
    }

    private void addTagChars(List<String> result, List<Character> tagBuff) {
        StringBuilder sb = new StringBuilder();
        // An empty buffer adds nothing, so consecutive separators or "" produce no empty tags.
        if (tagBuff.size() > 0) {
            for (Character character : tagBuff) {
                sb.append(character);
            }
            result.add(sb.toString());
            tagBuff.clear();
        }
    }

    private void loadRecommendTags() {
        // Appends without clearing, so each call adds the names again.
        List<Tag> tags = mDataManager.tagDataSource.getTop30Tags();
        for (Tag tag : tags) {
            mRecommendTagList.add(tag.getName());
        }
    }

    @Override
    public List<String> loadTagCloud() {
        List<Tag> tags = mDataManager.tagDataSource.getTagCloud();

        for (Tag tag : tags) {
            // tagClouds persists across calls and only gains names it does not already hold.
            if (!tagClouds.contains(tag.getName())) {
                tagClouds.add(tag.getName());
            }
        }
        return tagClouds;
    }

    @Override
    public List<String> getTagCloud() {
        return tagClouds;
    }

    @Override
    public List<String> getSuggestedTags(String keyword) {
        // The same list instance is cleared and reused, so a list returned earlier changes on the
        // next call.
        suggestedTags.clear();
        if (TextUtils.isEmpty(keyword)) {
            return suggestedTags;
        }
        try {
            List<Tag> tags = mDataManager.tagDataSource.getTagByKeyword(keyword);
            for (Tag tag : tags) {
                if (!suggestedTags.contains(tag.getName())) {
                    suggestedTags.add(tag.getName());
                }
            }
            return suggestedTags;
        }catch (Exception e) {
            e.printStackTrace();
        }

        return suggestedTags;
    }

    @Override
    public String getRecommendTitle() {
        return title;
    }

    @Override
    public String getPageUrl() {
        return pageUrl;
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadOutliners() {
        addSubscription(mDataManager.outlinerDataSource.getOutliners()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Outliner>>() {
                    @Override
                    public void accept(List<Outliner> outliners) {
                        // An empty result leaves the previous wrappers untouched, and the adapter
                        // is not notified.
                        if (!ListUtil.isEmpty(outliners)) {
                            handleOutlinerData(outliners);
                        }
                    }
                })
        );
    }

    private void handleOutlinerData(List<Outliner> outliners) {
        this.outliners.clear();
        boolean hasAdded = false;
        for (Outliner outliner : outliners) {
            // Outliner ids are compared as strings against outlinerIds.
            boolean isAdded = outlinerIds.contains(String.valueOf(outliner.getId()));
            OutlinerWrapper wrapper = new OutlinerWrapper(outliner, isAdded);
            if (isAdded) {
                // Already-added outliners go to the front in reverse of their load order. Ids
                // loaded as 5, 7, 9 with outlinerIds ["7","9"] end up ordered 9, 7, 5.
                this.outliners.add(0, wrapper);
                hasAdded = true;
            } else {
                this.outliners.add(wrapper);
            }
        }

        if (hasAdded) {
            generateTitleBySelf(true);
        }
        mView.notifyOutlinerAdapter();
    }

    @Override
    public List<OutlinerWrapper> getOutlinerList() {
        return outliners;
    }

    @Override
    public List<TeamWrapper> getTeamList() {
        return teams;
    }

    @Override
    public void onCommitOutliner() {
        // Builds the display text as the prefix plus each selected title followed by a comma, and
        // snapshots the selected wrappers for cancel.
        StringBuilder sb = new StringBuilder();
        outlinerIdRecord.clear();
        for (OutlinerWrapper wrapper : outliners) {
            if (wrapper.isSelect) {
                sb.append(wrapper.outliner.getTitle())
                        .append(comma);
                outlinerIdRecord.add(wrapper);
            }
        }
        String titleText = TextUtils.isEmpty(preGenerateTitle) ? sb.toString() : (preGenerateTitle + sb.toString());
        mView.updateOutlinerTextView(titleText);
    }

    @Override
    public void onCancelOutliner() {
        for (OutlinerWrapper wrapper : outliners) {
            // Wrappers do not override equals, so contains matches the same instances recorded at
            // the last commit.
            wrapper.isSelect = outlinerIdRecord.contains(wrapper);
        }
        mView.notifyOutlinerAdapter();
    }

    /**
     * Titles follow the order of outlinerIds or teamNames, each followed by a comma. Ids ["9","5"]
     * give "T9,T5,", which is stored as the prefix for later commits.
     */
    public void generateTitleBySelf(boolean fromOutliner) {
        StringBuilder sb = new StringBuilder();
        if (fromOutliner) {
            for (String selectId : outlinerIds) {
                for (OutlinerWrapper wrapper : outliners) {
                    if (selectId.equals(String.valueOf(wrapper.outliner.getId()))) {
                        sb.append(wrapper.outliner.getTitle());
                        sb.append(comma);
                    }
                }
            }
            preGenerateTitle = sb.toString();
            mView.updateOutlinerTextView(sb.toString());
        }else {
            for (String selectName : teamNames) {
                for (TeamWrapper wrapper : teams) {
                    if (selectName.equals(wrapper.team.getGroup_name())) {
                        sb.append(wrapper.team.getDisplay_name());
                        sb.append(comma);
                    }
                }
            }

            preTeamTitle = sb.toString();
            mView.updateTeamTextView(sb.toString());
        }

    }

    @SuppressLint("CheckResult")
    @Override
    public void loadTeams() {
        addSubscription(mDataManager.teamDataSource.getTeams()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Team>>() {
                    @Override
                    public void accept(List<Team> teams) {
                        if (!ListUtil.isEmpty(teams)) {
                            handleTeamData(teams);
                            // The team row is shown only when at least one team loaded.
                            mView.setTeamViewShown(true);
                        }else {
                            mView.setTeamViewShown(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                }));

    }

    private void handleTeamData(List<Team> teams) {
        this.teams.clear();
        boolean hasAdded = false;
        for (Team team :teams) {
            // Exact string match against the stored group names.
            boolean isAdded = teamNames.contains(team.getGroup_name());
            TeamWrapper wrapper = new TeamWrapper(team, isAdded);
            if (isAdded) {
                this.teams.add(0, wrapper);
                hasAdded = true;
            } else {
                this.teams.add(wrapper);
            }
        }

        if (hasAdded) {
            generateTitleBySelf(false);
        }
        mView.notifyTeamAdapter();
    }

    @Override
    public void onCommitTeam() {
        StringBuilder sb = new StringBuilder();
        teamIdRecord.clear();
        for (TeamWrapper wrapper : teams) {
            if (wrapper.isSelect) {
                sb.append(wrapper.team.getDisplay_name())
                        .append(comma);
                teamIdRecord.add(wrapper);
            }
        }

        // Same composition as the outliner commit, using display names and the team prefix.
        String titleText = TextUtils.isEmpty(preTeamTitle) ? sb.toString() : (preTeamTitle + sb.toString());
        mView.updateTeamTextView(titleText);
    }

    @Override
    public void onCancelTeam() {
        for (TeamWrapper wrapper : teams) {
            wrapper.isSelect = teamIdRecord.contains(wrapper);
        }
        mView.notifyTeamAdapter();
    }

    @Override
    public String getCurrentTags() {
        // Also overwrites currentTags, so calling this getter changes state.
        currentTags = generateTagData(mTagList);
        return currentTags;
    }

    @Override
    public boolean isFromShare() {
        return isFromShare;
    }

    private void prepareReadability(String paraUrl){
    }
}
