/*
 * Acts as the presenter for the reading screen. It resolves the opened Item from the local store,
 * fetches its content off the calling thread with Rx, and sends page content and highlight JSON to
 * the view. It also turns web-page clicks into a current annotation, which later delete, color and
 * inline-comment calls act on. mItem, currentAnnotation and currentAnnotationMd5 are shared by all
 * of these paths, and each subscription is registered through addSubscription. processJumpIntent
 * is what sets mItem, and many methods dereference it directly, so it must run first.
 */
package com.garsalor.android.ui.read;

import android.content.Intent;
import android.text.TextUtils;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.common.MPresenter;
import com.garsalor.android.base.util.FileUtil;
import com.garsalor.android.base.util.RxUtil;
import com.garsalor.android.event.InlineCommentEvent;
import com.garsalor.android.event.UpdateItemEvent;
import com.garsalor.android.ui.read.model.BookmarkInfo;
import com.garsalor.android.ui.stickynote.StickyNoteActivity;
import com.garsalor.diigobase.util.ListUtil;
import com.google.gson.Gson;

import dao.Annotation;
import dao.Item;
import dao.Readbility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ReadPresenter extends MPresenter<ReadContract.View, Garsalor> implements ReadContract.Presenter {
	public static final String ACTION_COPY = "copy_text";
	public static final String ACTION_ADD_ANNOTATION = "annotation_add";
	public static final String ACTION_SAVE_BOOKMARK = "bm_saveBookmark";
	/**
	 * URL of the opened item; it is the key for the readability file and for reloading the item in
	 * updateInlineComment. When the intent extra was a link id, it becomes the found item's URL.
	 */
	private String originUrl = null;
	private Gson mGson = new Gson();
	/**
	 * Stays null when neither lookup in processJumpIntent finds an item. Methods guarded by a null
	 * check then do nothing.
	 */
	private Item mItem;
	/**
	 * Set only by the click handlers in webClickItemType; click_blank clears the md5 but leaves
	 * this object as it was.
	 */
	private Annotation currentAnnotation;
	public String currentAnnotationMd5;
	/**
	 * Created on first addAnnOffset call; maps an annotation md5 to its offset string.
	 */
	private HashMap<String, String> annOffset;
	/**
	 * Set false when dealWithCurrentUrl starts and true once its download delivers content or an
	 * error.
	 */
	private boolean isDownLoadFinish = false;
	//记录js首次调用
	private boolean isJsHasCalled = false;

	public ReadPresenter(ReadContract.View mView, Garsalor application) {
		super(mView, application);
	}

	public void setOriginUrl(String originUrl) {
		this.originUrl = originUrl;
	}

	@Override
	public void processJumpIntent(Intent jumpIntent) {
		// The "item" extra is tried first as a URL, then as a numeric link id. For example,
		// "12345" misses the URL lookup, parses to 12345 and is looked up by link id.
		String url = jumpIntent.getStringExtra("item");
		originUrl = url;
		Item item = mDataManager.itemDataSource.loadLocalItem(url);
		if (item != null) {
			mItem = item;
			// An item flagged for sync has its remote copy fetched so its annotations can be
			// refreshed and painted.
			if (mItem.getIsNeedSync()) {
				loadBookmarkInfo(mItem.getLink_id().intValue());
			}
			return;
		}
		//the extra may be a link_id instead of a url
		try {
			Integer linkId = Integer.valueOf(url);
			if (linkId != null) {
				Item itemByLink = mDataManager.itemDataSource.loadLocalItem(linkId);
				if (itemByLink != null) {
					mItem = itemByLink;
					originUrl = mItem.getUrl();
					if (mItem.getIsNeedSync()) {
						loadBookmarkInfo(mItem.getLink_id().intValue());
					}
				}

			}
		} catch (Exception e) {

		}
	}

	@Override
	public void changeBgColor(String color) {
		mView.setBgColor(color);
	}

	@Override
	public void changeFont(String font) {
		mView.setContentFont(font);
	}

	@Override
	public void changeFontSize(boolean bigger) {
		mView.setFontSize(bigger);
	}

	public String getOriginUrl() {
		return originUrl;
	}

	/**
	 * Annotations are repainted only when type is non-empty and the item has annotations.
	 * First-call requests paint at most once per presenter because of isJsHasCalled, while calls
	 * with isFirstCalled false repaint every time.
	 */
	public void onHighlighterAppReady(String type, boolean isFirstCalled) {
		mView.webViewSetBookmarkSaved(true);
		mView.updatePageSetting();
		if (!TextUtils.isEmpty(type)) {
			if (mItem != null && !ListUtil.isEmpty(mItem.getAnnotaions())) {
				if (isFirstCalled) {
					if (!isJsHasCalled) {
						handleBookmarkInfo(mItem);
						isJsHasCalled = true;
					}
				} else {
					handleBookmarkInfo(mItem);
				}
			}
		}
	}

	public void readbilityJsHandledResult(String json) {
		// A reply of 10 characters or fewer, such as "{}" or "null", is treated as no result, and
		// the view gets empty content.
		if (TextUtils.isEmpty(json) || json.length() <= 10) {
			dealJSReadability("", "", "", null);
			return;
		}

		try {
			JSONObject reader = new JSONObject(json);
			// getString throws JSONException when "content" is missing; the catch below then sends
			// empty content.
			String content = reader.getString("content");

			if (!TextUtils.isEmpty(content)) {
				String title = reader.optString("title");
				if (TextUtils.isEmpty(title)) {
					// An empty extracted title falls back to the item's stored title.
					title = mItem.getTitle();
				}
				File file = FileUtil.getReadbilityFile(getOriginUrl());
				dealJSReadability(title, originUrl, content, file);
			} else {
				dealJSReadability("", "", "", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dealJSReadability("", "", "", null);
		}
	}

	/**
	 * Saves non-empty extracted content through readContentSource and passes the saved result to
	 * the view. A save error or empty content gives the view an empty string with the item type.
	 */
	private void dealJSReadability(final String title, final String originUrl, final String content, final File file) {
		if (!TextUtils.isEmpty(content)) {
			Subscription subscript = Observable.create(new Observable.OnSubscribe<String>() {
				@Override
				public void call(Subscriber<? super String> subscriber) {
					try {
						subscriber.onNext(mDataManager.readContentSource.saveContent(title, originUrl, content, file));
						subscriber.onCompleted();
					} catch (Exception e) {
						e.printStackTrace();
						subscriber.onError(e);
					}
				}
			}).compose(RxUtil.normalSchedulers()).subscribe(new Action1<String>() {
				@Override
				public void call(String result) {
					mView.updateReadabilityContent(result, mItem.getItemType());
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					mView.updateReadabilityContent("", mItem.getItemType());
				}
			});
			addSubscription(subscript);
		} else {
			mView.updateReadabilityContent("", mItem.getItemType());
		}
	}

	@Override
	public void webClickItemType(String type, String md5, String content) {
		// Only the three listed click types change state; any other type is ignored.
		switch (type) {
			case "click_note":
				if (!TextUtils.isEmpty(md5)) {
					// the note's highlight becomes the current one: the InlineCommentEvent of the edit acts on it
					currentAnnotationMd5 = md5;
					currentAnnotation = mDataManager.annotationDataSource.loadLocalAnnotation(md5);
					mView.startActivity(StickyNoteActivity.newIntent(md5), StickyNoteActivity.class, false);
				}
				break;
			case "click_blank":
				currentAnnotationMd5 = null;
				mView.dismissHighlightDialog();
				break;
			case "click_highlight":
				if (!TextUtils.isEmpty(md5)) {
					currentAnnotationMd5 = md5;
					currentAnnotation = mDataManager.annotationDataSource.loadLocalAnnotation(currentAnnotationMd5);
					// The highlight dialog opens only when the md5 matches a locally stored
					// annotation.
					if (currentAnnotation != null) {
						mView.showHighlightDialog();
					}
				}
				break;
		}
	}

	@Override
	public void addAnnOffset(String annMd5, String annOffset) {
		// The map is created even when annMd5 is null; a null key is never stored, and a repeated
		// md5 replaces the earlier offset.
		if (this.annOffset == null) {
			this.annOffset = new HashMap<>();
		}
		if (annMd5 != null) {
			this.annOffset.put(annMd5, annOffset);
		}
	}

	@Override
	public String getOffsetAnn(String annMd5) {
		// Null when no offset was ever recorded, the key is null, or the md5 is unknown.
		if (annOffset == null || annMd5 == null) {
			return null;
		}
		return annOffset.get(annMd5);
	}

	@Override
	public void dealWithCurrentUrl(String url) {
		isDownLoadFinish = false;
		final Subscription downLoadScription = Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				try {
					// getCurrentUrlContent picks the bookmark or PDF source from the item type.
					subscriber.onNext(getCurrentUrlContent(url));
					subscriber.onCompleted();
				} catch (Exception e) {
					e.printStackTrace();
					subscriber.onError(e);
				}
			}
		}).compose(RxUtil.normalSchedulers()).subscribe(new Action1<String>() {
			@Override
			public void call(String httpResponse) {
				mView.updateReadabilityContent(httpResponse, mItem.getItemType());
				// Both the success and error paths mark the download finished after notifying the
				// view.
				isDownLoadFinish = true;
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				if (mItem != null) {
					mView.updateReadabilityContent("", mItem.getItemType());
				}
				isDownLoadFinish = true;
			}
		});

		//give up the bookmark download if it isn't finished after 6 seconds
		if ("bookmark".equals(mItem.getItemType())) {
			// Only bookmark downloads get a timeout. If the download has not finished after 6
			// seconds, it is unsubscribed and the view gets empty content. Each timer checks
			// only the download started by its own call.
			Subscription delayScript = Observable.just(new Object()).delay(6, TimeUnit.SECONDS).compose(RxUtil.normalSchedulers()).subscribe(new Action1<Object>() {
				@Override
				public void call(Object o) {
					if (!downLoadScription.isUnsubscribed()) {
						downLoadScription.unsubscribe();
						if (mItem != null) {
							mView.updateReadabilityContent("", mItem.getItemType());
						}
					}
				}
			});
			addSubscription(delayScript);
		}
		// The download subscription is registered after the timer, but both belong to the
		// presenter's subscription set.
		addSubscription(downLoadScription);
	}

	/**
	 * Loads the raw HTML for the given URL on the io scheduler and hands the string to the view on
	 * the main thread.
	 */
	public void loadOriginUrlResponse(final String originUrl) {
		Subscription subscript = Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				subscriber.onNext(mDataManager.readContentSource.loadHtmlReponse(originUrl));
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				mView.loadUrlResponse(s);
			}
		});
		addSubscription(subscript);
	}

	private String getCurrentUrlContent(String url) throws Exception {
		// Any item type other than "bookmark" is loaded as PDF content.
		if (mItem.getItemType().equals("bookmark")) {
			return mDataManager.readContentSource.loadBookmarkContent(url);
		} else {
			return mDataManager.readContentSource.loadPdfContent(url, mItem);
		}
	}

	@Override
	public void loadBookmarkInfo(final Integer link_id) {
		// The remote API takes a list of ids, so the single link id is wrapped in a one-element
		// list.
		final ArrayList<Integer> ids = new ArrayList<>();
		ids.add(link_id);
		addSubscription(Observable.create(new Observable.OnSubscribe<Item>() {
			@Override
			public void call(Subscriber<? super Item> subscriber) {
				List<Item> itemList = mDataManager.itemDataSource.loadRemoteItems(ids);
				// An empty remote result emits nothing, so handleBookmarkInfo is not called and
				// the count is left as it was.
				if (!ListUtil.isEmpty(itemList)) {
					subscriber.onNext(itemList.get(0));
					subscriber.onCompleted();
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Item>() {
			@Override
			public void call(Item item) {
				handleBookmarkInfo(item);
			}
		}));
	}

	private void handleBookmarkInfo(Item item) {
		// Applies only when the fetched item has the same URL as the current one, otherwise the
		// count shows 0. mItem is replaced by the local copy and its cached annotation list is
		// reset. The count comes from the fetched item, while painting uses the local copy.
		if (item != null && item.getUrl().equals(mItem.getUrl())) {
			mItem = mDataManager.itemDataSource.loadLocalItem(item.getUrl());
			mItem.resetAnnotaions();
			mView.updateAnnotationCount(item.getAnnotaions().size());
			paintHighlight(mItem);
		} else {
			mView.updateAnnotationCount(0);
		}
	}

	private void paintHighlight(Item item) {
		// The page is marked saved exactly when the item has a non-empty URL.
		mView.webViewSetBookmarkSaved(!TextUtils.isEmpty(item.getUrl()));

		//bookmarks are painted one annotation at a time, other types as a single array
		if (mItem.getItemType().equals("bookmark")) {
			if (item.getAnnotaions() != null && !item.getAnnotaions().isEmpty()) {
				for (Annotation annotation : item.getAnnotaions()) {
					JSONObject jsonObject = new JSONObject();
					try {
						// Extra strings of 4 characters or fewer, such as "{}", are skipped. Extra
						// strings that are not valid JSON raise JSONException, which drops only
						// that annotation and lets the loop continue.
						if (annotation.getExtra().length() > 4) {
							JSONObject extra = new JSONObject(annotation.getExtra());
							jsonObject.put("extra", extra);
							jsonObject.put("content", annotation.getContent());
							jsonObject.put("type", annotation.getType());
							jsonObject.put("id", annotation.getAnnMD5());
							jsonObject.put("longId", annotation.getAnnId());
							// When an inline note exists, a "comments" array holding one empty
							// object is added; the note text itself is not sent.
							if (annotation.getInlineContent() != null && annotation.getInlineContent().length() > 0) {
								JSONObject commit = new JSONObject();
								JSONArray array = new JSONArray();
								array.put(commit);
								jsonObject.put("comments", array);
							}
							mView.webViewPaintHighLight(jsonObject.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			if (item.getAnnotaions() != null && !item.getAnnotaions().isEmpty()) {
				JSONArray jsonArray = new JSONArray();
				for (Annotation annotation : item.getAnnotaions()) {
					JSONObject jsonObject = new JSONObject();
					try {
						if (annotation.getExtra().length() > 4) {
							JSONObject extra = new JSONObject(annotation.getExtra());
							jsonObject.put("extra", extra);
							jsonObject.put("content", annotation.getContent());
							jsonObject.put("type", annotation.getType());
							jsonObject.put("id", annotation.getAnnMD5());
							jsonObject.put("longId", annotation.getAnnId());
							if (annotation.getInlineContent() != null && annotation.getInlineContent().length() > 0) {
								JSONObject commit = new JSONObject();
								JSONArray array = new JSONArray();
								array.put(commit);
								jsonObject.put("comments", array);
							}
							jsonArray.put(jsonObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The array is sent even when every annotation was skipped, in which case the page
				// receives "[]".
				mView.webViewPaintHighLight(jsonArray.toString());
			}
		}
	}

	@Override
	public void addAnnotation(String jsonStr) {
		// Gson maps the JSON sent by the web page onto an AnnotationBean before it is stored.
		BookmarkInfo.AnnotationBean jsonBean = mGson.fromJson(jsonStr, BookmarkInfo.AnnotationBean.class);
		addAnnotationToServer(jsonBean);
	}

	@Override
	public void addAnnotationToServer(BookmarkInfo.AnnotationBean annotationBean) {
		// The annotation is stored under the current item's URL, then the shown count is
		// refreshed.
		mDataManager.annotationDataSource.addAnnotation(annotationBean, mItem.getUrl());
		updateAnnotationNumber();
	}

	@Override
	public void updateAnnotation(Annotation annotation) {
		mDataManager.annotationDataSource.updateRemoteAnnotation(annotation);
	}

	private void updateAnnotationNumber() {
		if (mItem != null) {
			// Resetting the cached list makes the count reflect annotations added or deleted since
			// it was loaded.
			mItem.resetAnnotaions();
			mView.updateAnnotationCount(mItem.getAnnotaions().size());
		}
	}

	@Override
	public void deleteAnnotation() {
		// Everything here is keyed by the md5 from the last highlight click. The dialog closes,
		// the highlight is removed from the page, the stored annotation is deleted and the count
		// is refreshed.
		mView.dismissHighlightDialog();
		mView.deleteJsAnnotation(currentAnnotationMd5);
		mDataManager.annotationDataSource.deleteAnnotation(currentAnnotationMd5);
		updateAnnotationNumber();
	}

	@Override
	public Annotation getAnnotationByMd5(long md5) {
		Annotation annotation = null;
		// Compares the argument with each annotation's annId and returns the first match, or null
		// when none matches.
		for (Annotation ann : mItem.getAnnotaions()) {
			if (ann.getAnnId().longValue() == md5) {
				annotation = ann;
				break;
			}
		}
		return annotation;
	}

	@Override
	public Annotation getCurrentAnnotation() {
		return currentAnnotation;
	}

	@Override
	public void changeHighlightColor(String newColor) {
		// The page is recolored first, then the "color" key in the extra JSON is replaced and the
		// annotation is pushed remotely. For example, {"color":"yellow"} with newColor "blue"
		// becomes {"color":"blue"}.
		mView.updateHighlightColor(currentAnnotationMd5, newColor);
		try {
			JSONObject extra = new JSONObject(currentAnnotation.getExtra());
			extra.put("color", newColor);
			currentAnnotation.setExtra(extra.toString());
			updateAnnotation(currentAnnotation);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateInlineComment(InlineCommentEvent event) {
		// The page changes only when the event's annId equals the current annotation's id. A null
		// comment removes the sticky note; otherwise one is added in the highlight's color.
		if (event.annId == currentAnnotation.getAnnId().longValue()) {
			if (event.comment == null) {
				mView.deleteJsStickNote(currentAnnotationMd5);
			} else {
				try {
					JSONObject extra = new JSONObject(currentAnnotation.getExtra());
					mView.addJsStickNote(currentAnnotationMd5, extra.getString("color"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The item is reloaded from originUrl after every event, and the old mItem is kept if the
		// lookup returns null.
		Item newItem = mDataManager.itemDataSource.loadLocalItem(originUrl);
		if (newItem != null) {
			mItem = newItem;
		}
	}

	@Override
	public void setupStarred() {
		if (mItem != null) {
			// A stared value of 0 shows the star view with true, and any other value shows it with
			// false.
			if (mItem.getStared().equals(0)) {
				mView.updateStarView(true);
			} else {
				mView.updateStarView(false);
			}
		}
	}

	@Override
	public void updateStar(UpdateItemEvent event) {
		if (event.item != null) {
			mView.updateStarView(event.item.getStared().equals(0));
		}
	}

	@Override
	public void markStared() {
		if (mItem != null) {
			// Toggles between 0 and 1; any non-zero value becomes 0. The change is saved with
			// updateItem(mItem, true).
			if (mItem.getStared().equals(0)) {
				mItem.setStared(1);
			} else {
				mItem.setStared(0);
			}
			mDataManager.itemDataSource.updateItem(mItem, true);
		}
	}

	@Override
	public void getShareLink() {
		// The progress indicator is hidden on both outcomes. An empty share link is raised as an
		// error so the toast path runs.
		mView.showShareProgress(true);
		addSubscription(Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {

				String toBeShared = mDataManager.itemDataSource.getShareLink(mItem.getLink_id().intValue());
				if (TextUtils.isEmpty(toBeShared)) {
					subscriber.onError(new Throwable());
				} else {
					subscriber.onNext(toBeShared);
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
			@Override
			public void call(String linkString) {
				mView.showShareProgress(false);
				mView.showShareDialog(linkString);
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				mView.toast("Share link generation failed, try again later");
				mView.showShareProgress(false);
			}
		}));
	}

	@Override
	public String getItemType() {
		return mItem != null ? mItem.getItemType() : null;
	}

	public Item getItem() {
		return mItem;
	}

	public void saveReadProgress(float position) {
		if (mItem != null) {
			//trim掉小数部分
			int roundedProgress = position == 0 ? 0 : (int) position;
			mItem.setReadProgress(roundedProgress);
			mDataManager.itemDataSource.updateLocalItem(mItem, false);
		}
	}

	public int getReadProgress() {
		// A missing item or unset progress reads as 0.
		return mItem == null || mItem.getReadProgress() == null ? 0 : mItem.getReadProgress();
	}

	public Readbility getReadbility(String originUrl) {
		return mDataManager.readContentSource.getReadbility(originUrl);
	}

	/**
	 * Asks payPlanDataSource whether the current plan is premium.
	 */
	public boolean isPremiumPlan() {
		return mDataManager.payPlanDataSource.isPremiumPlan();
	}
}
