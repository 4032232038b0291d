/*
 * Backs the screen for editing a saved page's title, description, tags, privacy, star, outliners
 * and teams. processIntent must run first: it resolves the page URL from shared text or from an
 * explicit extra, loads any local item for that URL, fills the tag, outliner-id and team-name
 * lists from it and pushes its values into the view. loadOutliners and loadTeams then wrap the
 * fetched records, putting the ones already bound to the item first. Each commit/cancel pair keeps
 * dialog choices in step with a last-committed record. save writes the view's values and the
 * selected outliners and teams to the item, posts an UpdateItemEvent and closes the view.
 */
package com.garsalor.android.ui.share;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.android.base.util.GlobalValueUtil;
import com.garsalor.android.base.util.RxUtil;
import com.garsalor.android.base.util.StringUtil;
import com.garsalor.android.event.UpdateItemEvent;
import com.garsalor.diigobase.util.ListUtil;
import com.garsalor.diigobase.util.LogUtil;

import dao.Item;
import dao.Outliner;
import dao.Tag;
import dao.Team;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EditInfoPresenter extends MPresenter<EditInfoContract.View, Garsalor> implements EditInfoContract.Presenter,
    EditInfoContractExtra {
  /**
   * Separator used both in the stored tag string and in the outliner and team display text.
   */
  public static final String comma = ",";

  /**
   * Key for looking up the local item; set either from the shared text or from the URL extra.
   */
  private String pageUrl;

  /**
   * Fetched page title; written from the io thread in handleShareActionData.
   */
  private String title;

  private Item item;

  /**
   * The live list is handed out by getTagList, so view edits to it show up here directly.
   */
  private List<String> mTagList = new ArrayList<>();

  private List<String> mRecommendTagList = new ArrayList<>();

  /**
   * Grows across loadTagCloud calls and never holds a name twice.
   */
  private List<String> tagClouds = new ArrayList<>();

  // outliner data resource
  private List<OutlinerWrapper> outliners = new ArrayList<>();

  // item bind outliner tag
  private List<String> outlinerIds = new ArrayList<>();

  // titles of the outliners already bound to the item
  private String preGenerateTitle;

  // save user select outliner when not commit to database
  private List<OutlinerWrapper> outlinerIdRecord = new ArrayList<>();

  /**
   * Comma-joined form of the tags, for example ["a","b"] gives "a,b" and an empty list gives
   * "no_tag"; stays null until tags are loaded or edited, and save writes it as is.
   */
  private String currentTags;

  // team can be multi selected
  private List<TeamWrapper> teams = new ArrayList<>();

  // item bind team name
  private List<String> teamNames = new ArrayList<>();

  // save user select team when not commit to database
  private List<TeamWrapper> teamIdRecord = new ArrayList<>();

  // display names of the teams already bound to the item
  private String preTeamTitle;

  /**
   * Defaults to true, so an intent without the extra is treated as a share.
   */
  private boolean isFromShare = true;

  public EditInfoPresenter(EditInfoContract.View view, Garsalor application) {
    super(view, application);
  }

  @Override
  public void processIntent(Intent intent) {

    // A shared intent whose action is not ACTION_SEND leaves pageUrl null, so no local item is
    // looked up below.
    isFromShare = intent.getBooleanExtra(EditInfoActivity.ARGS_FROM_SHARE, true);

    if (isFromShare) {
      if (Intent.ACTION_SEND.equals(intent.getAction())) {
        handleShareActionData(intent);
        mView.setPrivateMode(GlobalValueUtil.getSaveMode());
      }
    } else {
      pageUrl = intent.getStringExtra(EditInfoActivity.ARGS_URL);
      try {
        // On a malformed URL the untrimmed value is kept.
        pageUrl = StringUtil.trimUrl(pageUrl);
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
    }

    loadRecommendTags();

    if (!TextUtils.isEmpty(pageUrl)) {
      item = mDataManager.itemDataSource.loadLocalItem(pageUrl);

      if (item != null) {
        if (!TextUtils.isEmpty(item.getOutlinerIds())) {
          // Splits on commas with any surrounding whitespace, so "3, 7" gives ["3","7"];
          // Arrays.asList returns a fixed-size list.
          outlinerIds = Arrays.asList(item.getOutlinerIds().split("\\s*,\\s*"));
        }

        // "no_tag" is the marker generateTagData writes for an empty tag list, so it is read back
        // as no tags.
        if (item.getTags() != null && !"no_tag".equals(item.getTags()) && item.getTags().length() > 0) {
          mTagList = new ArrayList<>(Arrays.asList(item.getTags().split("\\s*,\\s*")));
          currentTags = item.getTags();
        }

        if (!TextUtils.isEmpty(item.getGroupNames())) {
          // Splits on bare commas without trimming, so names must match group names exactly in
          // handleTeamData.
          teamNames = Arrays.asList(item.getGroupNames().split(","));
        }

        mView.setTitleText(item.getTitle());
        if (!TextUtils.isEmpty(item.getDescripton())) {
          mView.setDescriptionText(item.getDescripton());
        }
        // Mode 2 means private; save writes 2 or 0.
        mView.setPrivateMode(2 == item.getMode());
        // A stored value of 0 means starred; save uses the same encoding.
        mView.setStarMode(item.getStared().equals(0));

      }
    }

    mView.setupTagView();

    // Unread is offered when there is no local item or the item is a bookmark or pdf.
    if (item == null || (item != null && ("bookmark".equals(item.getItemType()) || "pdf".equals(
        item.getItemType())))) {
      mView.setUnreadShown(true);
    }

  }

  /**
   * extract the shared url and try to fetch its title
   */
  private void handleShareActionData(Intent intent) {
    // EXTRA_TEXT is preferred; the clip data's text form is used only when that is empty and the
    // API level is at least 16.
    String textData = intent.getStringExtra(Intent.EXTRA_TEXT);

    if (TextUtils.isEmpty(textData)) {

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && intent.getClipData() != null) {
        textData = intent.getClipData().toString();
      }
    }

    String urlData = null;
    LogUtil.d("text data", textData);
    if (textData != null) {
      // Takes the first URL-shaped span, so surrounding words in the shared text are dropped.
      Matcher m = Patterns.WEB_URL.matcher(textData);
      if (m.find()) {
        urlData = m.group(); // get the url
      }
    }

    if (!TextUtils.isEmpty(urlData)) {
      pageUrl = StringUtil.prepareUrl(urlData);

      addSubscription(Observable.create(new Observable.OnSubscribe<String>() {
        @Override
        public void call(Subscriber<? super String> subscriber) {
          title = mDataManager.readContentSource.tryGetTitle(pageUrl);
          subscriber.onNext(title);
        }
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
        @Override
        public void call(String s) {
          // pop a dialog to ask use whether to use this title
          if (!"untitled".equals(s) && item == null) {
            mView.showRecommendTitleDialog(s);
          }
        }
      }, new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {

        }
      }));

      if (Garsalor.getInstance().isLoginGarsalor(true)) {
      }
    } else {
      // processIntent still continues after this returns, loading recommended tags and setting up
      // the tag view.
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
    // Empty input and duplicates both return false; only duplicates raise a toast.
    if (!TextUtils.isEmpty(tag)) {
      if (mTagList.contains(tag)) {
        mView.toast(String.format("already added tag: %s", tag));
        return false;
      } else {
        mTagList.add(tag);
        currentTags = generateTagData(mTagList);
        return true;
      }
    }
    return false;
  }

  @Override
  public String itemType() {
    return item != null ? item.getItemType() : null;
  }

  /**
   * Clears the held list and copies the argument in, so currentTags and the tag view follow the
   * new content.
   */
  @Override
  public void setTagList(List<String> mTagList) {
    this.mTagList.clear();

    if (!ListUtil.isEmpty(mTagList)) {
      this.mTagList.addAll(mTagList);
    }
    currentTags = generateTagData(mTagList);
    mView.setupTagView();
  }

  @Override
  public void save() {
    // A missing item is created as a bookmark for pageUrl; if that also yields null, the view
    // closes with false.
    if (item == null) {
      item = mDataManager.itemDataSource.generateLocalItem(pageUrl, "bookmark");
    }

    if (item != null) {
      // An empty title field is stored as "untitled".
      item.setTitle(checkTitle());
      item.setDescripton(mView.getDescription());
      item.setTags(currentTags);

      item.setMode(mView.isPrivate() ? 2 : 0);

      item.setStared(mView.isStar() ? 0 : 1);

      // Only wrappers whose isSelect is set are saved, whether or not they were bound before.
      List<Long> selectOutliners = new ArrayList<>();
      for (OutlinerWrapper outlinerWrapper : outliners) {
        if (outlinerWrapper.isSelect) {
          selectOutliners.add(outlinerWrapper.outliner.getId());
        }
      }

      List<Team> selectTeams = new ArrayList<>();
      for (TeamWrapper teamWrapper : teams) {
        if (teamWrapper.isSelect) {
          selectTeams.add(teamWrapper.team);
        }
      }

      mDataManager.itemDataSource.updateItem(item, true, selectOutliners, selectTeams);

      // The event is posted before the view closes.
      EventBus.getDefault().post(new UpdateItemEvent(item));

      mView.finishActivity(true);
    } else {
      mView.finishActivity(false);
    }
  }

  /**
   * Joins with a comma between entries only, so ["a","b","c"] gives "a,b,c"; an empty list yields
   * "no_tag".
   */
  private String generateTagData(List<String> tagList) {
    StringBuilder builder = new StringBuilder();

    if (!ListUtil.isEmpty(tagList)) {
      int size = tagList.size();
      for (int i = 0; i < size; i++) {
        if (i != size - 1) {
          builder.append(tagList.get(i)).append(comma);
        } else {
          builder.append(tagList.get(i));
        }
      }
    } else {
      builder.append("no_tag");
    }

    return builder.toString();
  }

  /**
   * get the title from the screen or use Untitled replace
   */

  private String checkTitle() {
    String title = TextUtils.isEmpty(mView.getTitleText()) ? "untitled" : mView.getTitleText();
    return title;
  }

  /**
   * filter same tag input
   */
  private List<String> handleTagList() {
    List<String> result = new ArrayList<>();

    List<String> tags = mView.getTagResult();

    for (String tag : tags) {
      if (!result.contains(tag)) {
        result.add(tag);
      }
    }

    return result;
  }

  private void loadRecommendTags() {
    // Appends to mRecommendTagList in the order the data source returns.
    List<Tag> tags = mDataManager.tagDataSource.getTop30Tags();
    for (Tag tag : tags) {
      mRecommendTagList.add(tag.getName());
    }
  }

  @Override
  public List<String> loadTagCloud() {
    List<Tag> tags = mDataManager.tagDataSource.getTagCloud();
    for (Tag tag : tags) {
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
  public String getRecommendTitle() {
    return title;
  }

  @Override
  public String getPageUrl() {
    return pageUrl;
  }

  @Override
  public void loadOutliners() {
    // An empty or missing result leaves the current outliner list unchanged.
    addSubscription(mDataManager.outlinerDataSource.getOutliners().compose(RxUtil.<List<Outliner>> normalSchedulers())
        .subscribe(new Action1<List<Outliner>>() {
          @Override
          public void call(List<Outliner> datas) {
            if (!ListUtil.isEmpty(datas)) {
              handleOutlinerData(datas);
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {

          }
        }));
  }

  private void handleOutlinerData(List<Outliner> datas) {
    // Builds new wrappers on each load, so selections and the committed record from an earlier
    // load no longer match them.
    outliners.clear();

    boolean isNeedGenerateTitle = false;

    for (Outliner outliner : datas) {
      boolean flag = outlinerIds.contains(String.valueOf(outliner.getId()));
      OutlinerWrapper wrapper = new OutlinerWrapper(outliner, flag);
      if (flag) {
        // Bound outliners are pushed to the front, so they come out in reverse arrival order: A,
        // B, C with A and C bound gives C, A, B.
        outliners.add(0, wrapper);

        isNeedGenerateTitle = true;
      } else {
        outliners.add(wrapper);
      }
    }
    if (isNeedGenerateTitle) {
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
    StringBuilder builder = new StringBuilder();
    outlinerIdRecord.clear();
    for (OutlinerWrapper outlinerWrapper : outliners) {
      if (outlinerWrapper.isSelect) {
        builder.append(outlinerWrapper.outliner.getTitle()).append(comma);
        outlinerIdRecord.add(outlinerWrapper);
      }
    }

    String currentTitle;
    if (!TextUtils.isEmpty(preGenerateTitle)) {
      currentTitle = preGenerateTitle + builder.toString();
    } else {
      currentTitle = builder.toString();
    }

    mView.updateOutlinerTextView(currentTitle);
  }

  @Override
  public void onCancelOutliner() {
    for (OutlinerWrapper outlinerWrapper : outliners) {
      // contains compares wrappers by identity, since OutlinerWrapper does not override equals.
      outlinerWrapper.isSelect = outlinerIdRecord.contains(outlinerWrapper);
    }
    mView.notifyOutlinerAdapter();
  }

  /**
   * build the text of the outliners or teams already bound to the item
   */
  public void generateTitleBySelf(boolean isOutliner) {
    StringBuilder builder = new StringBuilder();
    if (isOutliner) {
      for (String outlinerId : outlinerIds) {
        for (OutlinerWrapper outlinerWrapper : outliners) {
          if (outlinerId.equals(String.valueOf(outlinerWrapper.outliner.getId()))) {
            builder.append(outlinerWrapper.outliner.getTitle()).append(comma);
          }
        }
      }

      preGenerateTitle = builder.toString();
      mView.updateOutlinerTextView(builder.toString());
    } else {
      for (String teamName : teamNames) {
        for (TeamWrapper teamWrapper : teams) {
          if (teamName.equals(teamWrapper.team.getGroup_name())) {
            builder.append(teamWrapper.team.getDisplay_name()).append(comma);
          }
        }
      }
      preTeamTitle = builder.toString();
      mView.updateTeamTextView(builder.toString());
    }
  }

  @Override
  public void loadTeams() {
    // The team section is shown only when the fetch returns at least one team.
    addSubscription(mDataManager.teamDataSource.getTeams().subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Team>>() {
          @Override
          public void call(List<Team> datas) {
            if (!ListUtil.isEmpty(datas)) {
              handleTeamData(datas);
              mView.setTeamViewShown(true);
            } else {
              mView.setTeamViewShown(false);
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {

          }
        }));
  }

  private void handleTeamData(List<Team> datas) {
    teams.clear();

    boolean isNeedGenerateTitle = false;

    for (Team team : datas) {
      // Matches on group name but displays the display name.
      boolean flag = teamNames.contains(team.getGroup_name());
      TeamWrapper wrapper = new TeamWrapper(team, flag);
      if (flag) {
        // Same front insertion as outliners, so bound teams come first in reverse arrival order.
        teams.add(0, wrapper);
        isNeedGenerateTitle = true;
      } else {
        teams.add(wrapper);
      }
    }

    if (isNeedGenerateTitle) {
      generateTitleBySelf(false);
    }

    mView.notifyTeamAdapter();
  }

  @Override
  public void onCommitTeam() {
    StringBuilder builder = new StringBuilder();
    teamIdRecord.clear();

    for (TeamWrapper teamWrapper : teams) {
      if (teamWrapper.isSelect) {
        builder.append(teamWrapper.team.getDisplay_name()).append(comma);
        teamIdRecord.add(teamWrapper);
      }
    }

    String currentTitle;
    if (!TextUtils.isEmpty(preTeamTitle)) {
      currentTitle = preTeamTitle + builder.toString();
    } else {
      currentTitle = builder.toString();
    }

    mView.updateTeamTextView(currentTitle);
  }

  @Override
  public void onCancelTeam() {
    for (TeamWrapper teamWrapper : teams) {
      // Restores each team's selection to its state at the last commit; wrappers are compared by
      // identity.
      teamWrapper.isSelect = teamIdRecord.contains(teamWrapper);
    }
    mView.notifyTeamAdapter();
  }

  @Override
  public String getCurrentTags() {
    return currentTags;
  }
}
