/*
 * Renders a bullet point's tagged content as styled, clickable text and sends taps on its links to
 * a callback. getShowContent splits the content with one regex into StringModel pieces: plain
 * text, styled spans, anchors and item spans. It then builds a SpannableStringBuilder in which
 * item spans become TouchableSpans, with an optional count badge added through spliceItem. On
 * click, TouchableSpan reports an item, an external URL or a message to bulletpointCallback.
 * LocalLinkMovementMethod maps touches to text offsets, toggles the pressed shading that
 * TouchableSpan draws, fires onClick on release and sets linkHit.
 */
package com.garsalor.android.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.android.ui.bulletpoint.model.BulletPointWrapper;
import com.garsalor.rest.model.BulletPoint;
import com.garsalor.rest.model.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DBulletPointTextView extends TextView {

	private BulletPointWrapper bulletPointWrapper;

	/**
	 * Receives every link click; while it is null, TouchableSpan.onClick does nothing.
	 */
	public BulletpointCallback bulletpointCallback;

	public interface BulletpointCallback {
		void clickItemUrl(String linkId, String itemType);
		void clickExternalUrl(String url);
		void showMsg(String msg);
	}

	public DBulletPointTextView(Context context) {
		super(context);
	}

	public DBulletPointTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DBulletPointTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBulletPointWrapper(BulletPointWrapper wrapper) {
		this.bulletPointWrapper = wrapper;
		// A null wrapper is stored but leaves the current text unchanged.
		if (bulletPointWrapper != null)
			setText(getShowContent(bulletPointWrapper.bulletPoint));
	}
	
	/**
	 * splice bulletpoint content 
	 */
	private void spliceItem(SpannableStringBuilder msp, String linkType, String title, String url, String linkId, String annCount) {
		// A null builder gives nothing to append to, so the item is dropped.
		if (msp == null)
			return;
		
		// The title becomes a Garsalor item link. Only a positive integer count adds a padded badge.
		// For title " Foo" and count "3" this appends " Foo  3   ", since every item ends with a
		// divider space.
		SpannableString ss = new SpannableString(title);
		ss.setSpan(new TouchableSpan(true, url, linkId, linkType), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.append(ss);
		if (!TextUtils.isEmpty(annCount)) {
			try {
				// A count that is not a number is caught below, so the title and divider are still
				// appended, only without a badge.
				int ann = Integer.parseInt(annCount);
				if (ann > 0) {
					String cntStr = " "+annCount+" ";
					SpannableString downLoadStr = new SpannableString(cntStr);
					// BackgroundColorSpan sets only the background, so updateDrawState is
					// overridden to make the badge text white on yellow.
					downLoadStr.setSpan(new BackgroundColorSpan(ColorUtil.getColor(R.color.yellow_clr)) {
						@Override
						public void updateDrawState(android.text.TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(Color.WHITE);
						};
					}, 0, cntStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.append(" ");
					msp.append(downLoadStr);
					msp.append(" ");
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		SpannableString divider = new SpannableString(" ");
		msp.append(divider);
	}

	public Spanned getShowContent(BulletPoint bulletPoint) {

		// Content must be non-null. An empty span pair has no class, so the regex would pass it
		// through as plain text; removing it keeps the tags out of the shown string.
		String result = bulletPoint.content;
		result = result.replace("<span></span>", "");
		List<StringModel> models = new ArrayList<DBulletPointTextView.StringModel>();
		// Each match takes the shortest plain prefix (group 1) up to the next classed span (class
		// in 4, body in 5), else the next anchor (href in 7, text in 8), else end of input. For "a
		// <span class=\"text-bold\">b</span>" one match gives prefix "a " and a bold piece "b".
		// DOTALL lets pieces cross line breaks.
		String REGEX = "(.*?)((<span class=\"(.+?)\">(.+?)</span>|$)|(<a [^>]*href=\"(.+?)\"[^>]*>(.+?)</a>|$))";
		Pattern p = Pattern.compile(REGEX, Pattern.DOTALL);
		Matcher m = p.matcher(result);
		while (m.find()) {
			// The last match at end of input is empty, and this check keeps it from adding a blank
			// piece.
			if (m.group(1) != null && !m.group(1).isEmpty()) {
				StringModel m1 = new StringModel();
				m1.type = 1;
				m1.value = m.group(1);
				models.add(m1);
			}
			if (m.group(6) != null && !m.group(6).isEmpty()) {
				StringModel m1 = new StringModel();
				m1.type = 3;
				m1.value = m.group(8);
				m1.url = m.group(7);
				models.add(m1);
			}
			// A span whose class is none of the four below keeps type 0, which no branch of the
			// building loop handles, so its text does not appear.
			if (m.group(4) != null && !m.group(4).isEmpty()) {
				StringModel m1 = new StringModel();
				String type = m.group(4);
				switch (type) {
				case "garsalorItemFlag":
					m1.type = 2;// dItem
					break;
				case "text-bold":
					m1.type = 4;//bold
					break;
				case "text-italic":
					m1.type = 5;// i
					break;
				case "text-strike":
					m1.type = 6;// del
					break;
				default:
					break;
				}
				m1.value = m.group(5);
				models.add(m1);
			}
		}
		final SpannableStringBuilder msp = new SpannableStringBuilder();
		// Pieces are appended in match order, which keeps the content's original sequence.
		for (StringModel model : models) {
			if (model.type == 1) {//nomal
				msp.append(model.value);
			} else if (model.type == 3) {//URL
				String urlString = model.url;
				String contentString = model.value;
				SpannableString downLoadStr = new SpannableString(contentString);
				// External anchors get an empty link id and item type; onClick reads only the URL
				// for them.
				downLoadStr.setSpan(new TouchableSpan(false, urlString, "", ""), 0, contentString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.append(downLoadStr);
			} else if (model.type == 2) {//garsalorItem
				try {
					// The span body must be JSON with type, annotCount, title and linkId, and
					// bookmarks also need url. A missing key throws and is caught below, dropping
					// only this item.
					JSONObject dItemJson = new JSONObject(model.value);
					String type = dItemJson.getString("type");
					String annCount = dItemJson.getString("annotCount");
					String item_title = " " + dItemJson.getString("title");
					String linkId = dItemJson.getString("linkId");
					String linkType = "bookmark";
					
					// type is either one of these names or a numeric code mapped by
					// Item.getItemtypeByNumber. A name that is not a number keeps the bookmark
					// default.
					if ("bookmark".equals(type) || "image".equals(type) || "note".equals(type) || "pdf".equals(type)) {
						linkType = type;
					} else {
						try {
							String itemType = Item.getItemtypeByNumber(Integer.valueOf(type));
							linkType = itemType;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					
					if ("bookmark".equals(linkType)) {
						String url = dItemJson.getString("url");
						spliceItem(msp, "bookmark", item_title, url, linkId, annCount);
					} else if ("image".equals(linkType)) {
						// Images get an ".IMG" suffix and, like notes, no URL and no badge.
						String title_img = item_title + ".IMG ";
						spliceItem(msp, "image", title_img, "", linkId, "");
					} else if("note".equals(linkType)) {
						spliceItem(msp, "note", item_title, "", linkId, "");
					} else if("pdf".equals(linkType) || Integer.valueOf(linkType) == 65) {
						spliceItem(msp, "pdf", item_title, "", linkId, annCount);
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (model.type == 4 ) {//bold
				String contentString = model.value;
				SpannableString bold = new SpannableString(contentString);
				bold.setSpan(new StyleSpan(Typeface.BOLD), 0, contentString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.append(bold);
			} else if (model.type == 5) {//itatic
				String contentString = model.value;
				SpannableString italic = new SpannableString(contentString);
				italic.setSpan(new StyleSpan(Typeface.ITALIC), 0, contentString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.append(italic);
			} else if (model.type == 6) {//strike
				String contentString = model.value;
				SpannableString strike = new SpannableString(contentString);
				strike.setSpan(new StrikethroughSpan(), 0, contentString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.append(strike);
			}
		}
		return msp;
	}

	public class TouchableSpan extends ClickableSpan {

		private boolean isGarsalorItem;
		private String url;
		private String linkId;
		private String itemType;
		private boolean mIsPressed;

		public TouchableSpan(boolean isGarsalorItem, String url, String linkId, String itemType) {
			this.isGarsalorItem = isGarsalorItem;
			this.itemType = itemType;
			this.linkId = linkId;
			this.url = url;
		}

		/**
		 * Only LocalLinkMovementMethod calls this; updateDrawState reads the flag to shade the
		 * span.
		 */
		public void setPressed(boolean isSelected) {
			mIsPressed = isSelected;
		}

		@Override
		public void onClick(View widget) {
			if (bulletpointCallback != null) {
				if (!isGarsalorItem)
					bulletpointCallback.clickExternalUrl(url);
				else {
					// linkId must be an integer string for the local lookup. An item found locally
					// is reported by id; if it is missing, only bookmarks fall back to their URL.
					Integer itemId = Integer.parseInt(linkId);
					dao.Item item = Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(itemId);

					if (item != null) {
						bulletpointCallback.clickItemUrl(linkId, itemType);
					} else {
						if (itemType.equals("bookmark")) {
							bulletpointCallback.clickExternalUrl(url);
						} else {
							bulletpointCallback.showMsg("the item is removed");
						}
					}
				}
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);

			// Garsalor items are blue, not underlined, and shaded while pressed. External links are
			// dark and underlined.
			if (isGarsalorItem) {
				if (mIsPressed) {
					ds.bgColor = ColorUtil.getColor(R.color.selectColor);
				} else {
					ds.bgColor = ColorUtil.getColor(R.color.transparent);
				}
				ds.setColor(ColorUtil.getColor(R.color.blue_clr));
				ds.setUnderlineText(false);
			} else {
				ds.setColor(ColorUtil.getColor(R.color.dark_clr));
				ds.setUnderlineText(true);
			}
		}
	}
	
	/**
	 * Uses Html.fromHtml instead of getShowContent, so no TouchableSpans or badges are made and
	 * bulletpointCallback is not involved.
	 */
	public void setTextViewHTML(String html)  
	{  
	    CharSequence sequence = Html.fromHtml(html);  
	    SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);  
	    setText(strBuilder);  
	} 

	class StringModel {
		public String url;
		public int type;// 1=normalstr 2=diigolink 3=externallink 4=bold 5=italic 6=delete
		public String value;
	}

	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		/**
		 * Created on the first getInstance call and then shared, so mPressedSpan is shared by
		 * every widget that uses this instance.
		 */
		static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null)
				sInstance = new LocalLinkMovementMethod();

			return sInstance;
		}

		private TouchableSpan mPressedSpan;

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				// Converts the touch into layout coordinates. For example, x 50 with 10 px total
				// left padding and no scroll gives 40, which getOffsetForHorizontal turns into a
				// character offset on the touched line.
				int x = (int) event.getX();
				int y = (int) event.getY();

				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				TouchableSpan[] link = buffer.getSpans(off, off, TouchableSpan.class);

				if (link.length != 0) {
					// On release the previous press is cleared first, then the span under the
					// finger is clicked, which may not be the span that was pressed.
					if (action == MotionEvent.ACTION_UP) {
						if (mPressedSpan != null) {
							mPressedSpan.setPressed(false);
							Selection.removeSelection(buffer);
						}
						link[0].onClick(widget);
					} else if (action == MotionEvent.ACTION_DOWN) {
						// A press records the span and selects its range, so the shading and
						// selection last until release, cancel or a touch elsewhere.
						mPressedSpan = link[0];
						mPressedSpan.setPressed(true);
						layout.getOffsetForHorizontal(line, x);
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					} else {
						if (mPressedSpan != null) {
							mPressedSpan.setPressed(false);
							Selection.removeSelection(buffer);
						}
					}

					if (widget instanceof DBulletPointTextView) {
						((DBulletPointTextView) widget).linkHit = true;
					}

					// Only a hit on a link consumes the event; every other touch returns false so
					// the caller can handle it.
					return true;
				} else if (mPressedSpan != null) {
					mPressedSpan.setPressed(false);
					Selection.removeSelection(buffer);
				}
				
			} else if (action == MotionEvent.ACTION_CANCEL) {
				// Other actions, such as moves, leave the press as it is; only cancel clears it
				// here.
				if (mPressedSpan != null) {
					mPressedSpan.setPressed(false);
					Selection.removeSelection(buffer);
				}
			}
			return false;
		}
	}

	/**
	 * Set to true by LocalLinkMovementMethod whenever a press or release lands on a link; this
	 * class never resets it.
	 */
	boolean linkHit;
	boolean dontConsumeNonUrlClicks = true;

}
