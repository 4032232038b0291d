/*
 * An editable text view that turns stored markup into styled, clickable text and writes that text
 * back out as the same markup. getShowContent splits a string into plain text, classed <span>
 * runs, item flags holding JSON and <a> links, and builds a Spanned from ExpandStyleSpan,
 * TouchableSpan and filler spans with a BackgroundColorSpan. getGarsalorContent walks the spans of
 * the current text in start order and rebuilds the markup, dropping every BackgroundColorSpan and
 * SuggestionSpan. Touches go through the shared LocalLinkMovementMethod, which highlights a
 * TouchableSpan on press and fires its onClick on release. TouchableSpan reports clicks through
 * bulletpointCallback, so that field must be set for a tap to reach the host.
 */
package com.garsalor.diigomodule.diigobaseUI.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.SuggestionSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.database.Injection;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.Item;
import com.garsalor.diigomodule.ui.bulletpoint.model.BulletPointNode;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DBulletPointTextView extends AppCompatEditText {

    private BulletPointNode bulletPointWrapper;
    /**
     * Set to true by LocalLinkMovementMethod whenever a press or release lands on a TouchableSpan;
     * nothing in this class sets it back to false.
     */
    boolean linkHit;
    boolean dontConsumeNonUrlClicks = true;
    /**
     * Receives link and item clicks from TouchableSpan.onClick; while it is null, taps on links
     * only toggle the press highlight.
     */
    public BulletpointCallback bulletpointCallback;

    public DBulletPointTextView(Context context) {
        super(context);
    }

    public DBulletPointTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DBulletPointTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Installs the link-aware movement method, then renders the node's mContent; a null node or
     * empty content clears the text.
     */
    public void setBulletPointWrapper(BulletPointNode wrapper){
        this.bulletPointWrapper = wrapper;
        // Without this movement method the TouchableSpans would be drawn but taps would never
        // reach their onClick.
        setMovementMethod(LocalLinkMovementMethod.getInstance());
        if(bulletPointWrapper != null && !TextUtils.isEmpty(bulletPointWrapper.mContent)) {
            setText(getShowContent(bulletPointWrapper.mContent), BufferType.SPANNABLE);
        } else {
            setText("");
        }
    }

    /**
     * Unlike setBulletPointWrapper, null or empty content leaves the current text in place rather
     * than clearing it.
     */
    public void setGarsalorContent(String content) {
        if(!TextUtils.isEmpty(content)) {
            setText(getShowContent(content), BufferType.SPANNABLE);
        }
    }

    /**
     * Serializes part of the current text back to markup, and the flags pick the range. With both
     * flags set it is [0, start); with only isLineStart it is [start, length); without isLineStart
     * it is the whole text. For a text of length 10 and start 4 these give [0,4), [4,10) and
     * [0,10). Plain text between spans is copied unchanged.
     */
    public String getGarsalorContent(int start, boolean isLineStart, boolean isLineEnd) {
        String targetStr;
        // The cast expects the view's Editable to be a SpannableStringBuilder.
        final SpannableStringBuilder builder = (SpannableStringBuilder) getText();
        int end = builder.length();
        if (isLineStart) {
            if (isLineEnd) {
                end = start;
                start = 0;
            }
        }
        else {
            start = 0;
        }

        // Every CharacterStyle touching the range is collected, including search highlights, count
        // badges and filler spaces, which are filtered out below.
        CharacterStyle[] spans = builder.getSpans(start, end, CharacterStyle.class);
        // Arrays.asList wraps the spans array itself, so sorting the list also reorders spans; the
        // last-span check below compares idx with spans.length for that reason.
        List<CharacterStyle> sortedList = Arrays.asList(spans);
        Collections.sort(sortedList, new Comparator<CharacterStyle>() {
            @Override
            public int compare(CharacterStyle o1, CharacterStyle o2) {
                // Orders by start offset only; Collections.sort is stable, so spans with equal
                // starts keep the order getSpans returned.
                if (builder.getSpanStart(o1) > builder.getSpanStart(o2))
                    return 1;
                else if (builder.getSpanStart(o1) < builder.getSpanStart(o2))
                    return -1;
                else
                    return 0;
            }
        });

        if (spans.length > 0) {
            StringBuilder tmpStrBuilder = new StringBuilder();
            for (int idx=0; idx<sortedList.size(); ++idx) {
                CharacterStyle span = sortedList.get(idx);

                int spanStart = builder.getSpanStart(span);
                int spanEnd = builder.getSpanEnd(span);

                // make sure we are in the range of the start and end of the TextLink
                boolean isCompleteSpan = !(start > spanStart);

                // copy the text from the current start till the beginning of the next valid span
                int textStart = 0;
                // The gap to copy starts where the previous sorted span ended, or at the range
                // start for the first span. Because a skipped BackgroundColorSpan still counts as
                // the previous span, its text (count badge, filler spaces) is never copied.
                if (idx > 0) {
                    CharacterStyle prevSpan = sortedList.get(idx-1);
                    textStart = builder.getSpanEnd(prevSpan);
                }
                else {
                    textStart = start;
                }
                // Overlapping spans give textStart >= spanStart, and then no gap text is copied.
                if (textStart < spanStart) {
                    char[] buf = new char[spanStart - textStart];
                    builder.getChars(textStart, spanStart, buf, 0);
                    tmpStrBuilder.append(buf);
                }

                if (isCompleteSpan)
                {
                    // A span running past the range end is cut at end; the tail copy below then
                    // starts from this clipped end.
                    if (end < spanEnd)
                        spanEnd = end;

                    String spanHtml = "";
                    // Links and items produce their own markup from their visible text, where an
                    // item's leading space and image suffix are removed.
                    if (span instanceof TouchableSpan) {
                        TouchableSpan touchableSpan = (TouchableSpan)span;

                        if (spanStart < spanEnd) {
                            char[] buf = new char[spanEnd - spanStart];
                            builder.getChars(spanStart, spanEnd, buf, 0);
                            tmpStrBuilder.append(touchableSpan.getGarsalorContent(new String(buf)));

                        }
                    }
                    else {
                        boolean isSetSpanHtml = false;

                        String spanText = "";
                        int type = 0;
                        boolean isStrike = false;
                        if (spanStart < spanEnd) {
                            char[] buf = new char[spanEnd - spanStart];
                            builder.getChars(spanStart, spanEnd, buf, 0);
                            spanText = new String(buf);

                            // Only ExpandStyleSpan supplies a style and strike flag; any other
                            // CharacterStyle keeps type 0 without strike, which getStyleSpan
                            // returns as bare text.
                            if (span instanceof ExpandStyleSpan)
                            {
                                isSetSpanHtml = true;
                                ExpandStyleSpan tmpSpan = (ExpandStyleSpan) span;
                                type = tmpSpan.getStyle();
                                isStrike = tmpSpan.isStrike;
                            }
                            else if (span instanceof BackgroundColorSpan ||
                                    span instanceof SuggestionSpan)
                            {
                                // if search style, ignore it
                                isSetSpanHtml = false;
                            }
                            else {
                                isSetSpanHtml = true;
                            }

                            if (isSetSpanHtml) {
                                spanHtml = getStyleSpan(isStrike, type, spanText);
                            }
                        }


                        if (isSetSpanHtml) {
                            tmpStrBuilder.append(spanHtml);
                        }
                    }
                }
                else if (!(span instanceof BackgroundColorSpan) &&
                        !(span instanceof SuggestionSpan)) { // if search style, ignore it
                    // The span began before the range start, so only its text from start to its
                    // own end is copied, without markup; search highlights still contribute
                    // nothing.
                    char[] buf = new char[spanEnd - start];
                    builder.getChars(start, spanEnd, buf, 0);
                    tmpStrBuilder.append(buf);
                }

                // The text from the last span's end to the range end is appended only here, once
                // the final sorted span has been handled.
                if (idx == spans.length - 1) {
                    int strLen = builder.toString().length();
                    // copy the remaining part
                    if (spanEnd < end) {
                        char[] buf = new char[end - spanEnd];
                        builder.getChars(spanEnd, end, buf, 0);
                        tmpStrBuilder.append(buf);
                    }
                }
            }

            targetStr = tmpStrBuilder.toString();
        }
        else {
            // With no spans, the range is returned as plain text.
            StringBuilder str = new StringBuilder();
            str.append(builder.toString().substring(start, end));
            targetStr = str.toString();
        }

        return targetStr;
    }


    /**
     * Maps a typeface style and strike flag to a span with the CSS classes getShowContent reads
     * back. Bold with strike gives <span class="text-bold text-strike">text</span>, which
     * getShowContent scores 10 + 40 = 50 and restores as BOLD with strike. NORMAL without strike,
     * or a style outside the four Typeface values, leaves spanHtml null and returns the text
     * unwrapped.
     */
    private String getStyleSpan(boolean isStrike, int type, String spanText) {
        String spanHtml = null;
        if (isStrike) {
            switch (type) {
                case Typeface.NORMAL: {
                    spanHtml = "<span class=\"text-strike\">";
                    break;
                }
                case Typeface.BOLD: {
                    spanHtml = "<span class=\"text-bold text-strike\">";
                    break;
                }
                case Typeface.ITALIC: {
                    spanHtml = "<span class=\"text-italic text-strike\">";
                    break;
                }
                case Typeface.BOLD_ITALIC: {
                    spanHtml = "<span class=\"text-bold text-italic text-strike\">";
                    break;
                }
            }
        }
        else {
            switch (type) {
                case Typeface.BOLD: {
                    spanHtml = "<span class=\"text-bold\">";
                    break;
                }
                case Typeface.ITALIC: {
                    spanHtml = "<span class=\"text-italic\">";
                    break;
                }
                case Typeface.BOLD_ITALIC: {
                    spanHtml = "<span class=\"text-bold text-italic\">";
                    break;
                }
            }
        }

        if ((isStrike || type != Typeface.NORMAL) && spanHtml != null) {
            spanHtml = spanHtml + spanText + "</span>";
        }
        else {
            spanHtml = spanText;
        }
        return spanHtml;
    }

    /**
     * One instance is shared by every view that installs getInstance, so mPressedSpan holds a
     * single pressed span across all of them. Each branch of onTouchEvent returns true without
     * calling the superclass, so ArrowKeyMovementMethod's own touch handling never runs.
     */
    static public class LocalLinkMovementMethod extends ArrowKeyMovementMethod {
        static LocalLinkMovementMethod sInstance;
        private TouchableSpan mPressedSpan;

        /**
         * Creates the single instance on the first call and returns it afterwards.
         */
        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point to layout coordinates: padding is subtracted and scroll
                // added, so a tap on scrolled text maps to the character under the finger.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);


                // Only TouchableSpans covering the touched offset count; when several do, the
                // first returned is used.
                TouchableSpan[] link = buffer.getSpans(off, off, TouchableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // On release over a link, the highlight and selection are cleared before
                        // the span's onClick runs.
                        if (mPressedSpan != null) {
                            mPressedSpan.setPressed(false);
                            Selection.removeSelection(buffer);
                        }

                        mPressedSpan = null;
                        link[0].onClick(widget);

                    }
                    else if (action == MotionEvent.ACTION_DOWN) {
                        // On press, the span is marked pressed, which item spans draw with the
                        // select color, and its whole range is selected.
                        mPressedSpan = link[0];
                        mPressedSpan.setPressed(true);

                        int offlink = layout.getOffsetForHorizontal(line, x);

                        int startSelection = buffer.getSpanStart(link[0]);
                        int endSelection = buffer.getSpanEnd(link[0]);

                        Selection.setSelection(buffer, startSelection, endSelection);
                    }
                    else if (mPressedSpan != null) {
                        mPressedSpan.setPressed(false);
                        Selection.removeSelection(buffer);
                    }

                    if (widget instanceof DBulletPointTextView) {
                        ((DBulletPointTextView) widget).linkHit = true;
                    }
                }
                else if (action == MotionEvent.ACTION_UP && mPressedSpan != null) {
                    // Releasing away from any link clears a highlight left over from an earlier
                    // press.
                    mPressedSpan.setPressed(false);
                    Selection.removeSelection(buffer);
                    mPressedSpan = null;
                }
                return true;
            }
            else {
                if (action == MotionEvent.ACTION_CANCEL) {
                    // A cancelled gesture un-highlights the pressed span and clears the selection.
                    if (mPressedSpan != null) {
                        mPressedSpan.setPressed(false);
                        Selection.removeSelection(buffer);
                    }
                    return true;
                }
                else {
                    // Moves and every other action are consumed with no effect.
                    return true;
                }
            }
        }
    }


    /**
     * Inner, non-static class so onClick can reach the enclosing view's bulletpointCallback.
     * isGarsalorItem separates items built by spliceItem from plain links built from <a> tags,
     * which have empty linkId, itemType, userId and annCount.
     */
    public class TouchableSpan extends ClickableSpan {
        private boolean mIsPressed;
        private boolean isGarsalorItem;
        private String itemType;
        private String linkId;
        private String url;
        private String userId;
        private String annCount;

        public TouchableSpan(boolean isGarsalorItem, String url, String linkId, String itemType, String userId, String annCount) {
            this.isGarsalorItem = isGarsalorItem;
            this.itemType = itemType;
            this.linkId = linkId;
            this.url = url;
            this.userId = userId;
            this.annCount = annCount;
        }

        public String getLinkId() {
            return linkId;
        }

        /**
         * With a non-empty linkId the item is saved as a garsalorItemFlag span holding JSON, the form
         * getShowContent turns back into an item. url, userId and annotCount are written only when
         * non-empty. With an empty linkId the result is an anchor with url in both href and
         * data-url.
         */
        public String getGarsalorContent(String title){
            String result;
            if (linkId.length() > 0) {
                JsonObject jsonObject = new JsonObject();
                String savedTitle = title.startsWith(" ") ? title.substring(1) : title;
                if ("image".equals(itemType) && savedTitle.endsWith(".IMG ")) {
                    savedTitle = savedTitle.substring(0, savedTitle.length() - ".IMG ".length());
                }
                jsonObject.addProperty("title", savedTitle);
                jsonObject.addProperty("type", itemType);
                if (url.length() > 0) {
                    jsonObject.addProperty("url", url);
                }
                jsonObject.addProperty("linkId", linkId);
                if (userId.length() > 0) {
                    jsonObject.addProperty("userId", userId);
                }

                if (!TextUtils.isEmpty(annCount)) {
                    jsonObject.addProperty("annotCount", annCount);
                }
                result = "<span class=\"garsalorItemFlag\">" + jsonObject.toString() + "</span>";
            }
            else {
                result = "<a target=\"_blank\" rel=\"nofollow\" class=\"link\" href=\"" + url +"\" " + "data-url=\"" + url + "\">" + title + "</a>";
            }
            return result;
        }

        public void setPressed(boolean isSelected) {
            mIsPressed = isSelected;
        }

        @Override
        public void onClick(View widget) {
            // Plain links send their url. Items are looked up locally by linkId: kindle and
            // bookmark items pass the local item's url, any other type passes linkId itself, and a
            // missing local item yields a message instead.
            if (bulletpointCallback != null) {
                if (!isGarsalorItem) {
                    bulletpointCallback.clickExternalUrl(url);
                }
                else {
                    // Garsalor items need a numeric linkId; anything else throws
                    // NumberFormatException here.
                    Integer integer = Integer.parseInt(linkId);
                    com.garsalor.diigomodule.database.model.Item localItem = Injection.provideDataRepository()
                            .itemDataSource.loadLocalItem(integer);
                    if (localItem != null) {
                        if(itemType.equals("kindle")){
                            bulletpointCallback.clickItemUrl(localItem.getUrl(), itemType);
                        } else if (itemType.equals("bookmark")) {
                            bulletpointCallback.clickItemUrl(localItem.getUrl(), itemType);
                        } else {
                            bulletpointCallback.clickItemUrl(linkId, itemType);
                        }
                    }else {
                        bulletpointCallback.showMsg("the item is removed");
                    }
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Garsalor items use the link color, no underline, and the select color while pressed.
            // External links are underlined in the dark color.
            if (isGarsalorItem) {
                if (mIsPressed) {
                    ds.bgColor = ColorUtil.getColor(R.color.selectColor);
                }
                else {
                    ds.bgColor = ColorUtil.getColor(R.color.transparent);
                }
                ds.setColor(ColorUtil.getColor(R.color.link_color));
                ds.setUnderlineText(false);
            }
            else {
                ds.setColor(ColorUtil.getColor(R.color.dark_clr));
                ds.setUnderlineText(true);
            }
        }
    }


    /**
     * Appends one item: its title under a TouchableSpan, then a count badge between two filler
     * spaces when annCount parses to a positive number, then one closing filler space. For
     * annCount "3" it appends title, " ", " 3 ", " ", " ". A non-numeric annCount is logged and
     * gets no badge; a null builder adds nothing.
     */
    private void spliceItem(SpannableStringBuilder builder, String type, String title, String url, String linkId,String annCount, String userId) {
        if(builder != null){
            SpannableString spanItem = new SpannableString(title);
            // The span covers the whole title including the leading space getShowContent added,
            // which is the text TouchableSpan.getGarsalorContent later trims.
            spanItem.setSpan(new TouchableSpan(true, url, linkId, type,userId, annCount), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spanItem);

            if (!TextUtils.isEmpty(annCount)) {
                try {
                    int count = Integer.parseInt(annCount);
                    if (count > 0){
                        final String countStr = " ".concat(annCount).concat(" ");
                        final SpannableString countSpan = new SpannableString(countStr);
                        // The count badge is a BackgroundColorSpan, which getGarsalorContent skips,
                        // so its text is never saved. The count travels only as annotCount in the
                        // item's JSON.
                        countSpan.setSpan(new BackgroundColorSpan(ColorUtil.getColor(R.color.yellow_clr)) {
                            @Override public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.WHITE);
                            }
                        }, 0, countStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        appendSpace(builder);
                        builder.append(countSpan);
                        appendSpace(builder);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // The closing space sits in a transparent BackgroundColorSpan, which
            // getGarsalorContent skips, so it separates the item on screen without being saved.
            SpannableString spanEd = new SpannableString(" ");
            spanEd.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, spanEd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spanEd);
        }

    }

    /**
     * Same filler as the closing space in spliceItem: visible spacing that getGarsalorContent
     * leaves out.
     */
    private void appendSpace(SpannableStringBuilder builder) {
        SpannableString space = new SpannableString(" ");
        space.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, space.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(space);
    }

    /**
     * Parses stored markup in two passes: the regex first splits content into StringModel pieces
     * in order, then each piece is appended with its span. Empty <span></span> pairs are removed
     * first, since the span pattern needs a class and would otherwise leave them as literal text.
     */
    public Spanned getShowContent(String content) {
        content = content.replace("<span></span>", "");

        // Each match is a lazy plain-text prefix (group 1) followed by a classed span (class in
        // group 4, inner text in 5), an anchor (group 6, href in 7, text in 8) or the end of
        // input. DOTALL lets the prefix and bodies cross newlines.
        final String patternString = "(.*?)((<span class=\"(.+?)\">(.+?)</span>|$)|(<a [^>]*href=\"(.+?)\"[^>]*>(.+?)</a>|$))";
        List<StringModel> stringList = new ArrayList<>();

        Pattern pattern = Pattern.compile(patternString, Pattern.DOTALL);
        Matcher m = pattern.matcher(content);
        while (m.find()) {
            // The prefix is added before the markup of the same match, which keeps pieces in
            // document order; a match fills at most one of group 4 and group 6.
            if (m.group(1)!=null && !m.group(1).isEmpty()) {
                StringModel m1 = new StringModel();
                m1.type = 1;
                m1.value = m.group(1);
                stringList.add(m1);
            }

            if (m.group(6)!=null && !m.group(6).isEmpty()) {
                StringModel m3 = new StringModel();
                m3.type = 3;
                m3.value = m.group(8);
                m3.url = m.group(7);
                stringList.add(m3);
            }

            if (m.group(4)!=null && !m.group(4).isEmpty()) {
                StringModel m2 = new StringModel();
                String typeString = m.group(4);
                int type = 0;
                boolean isSpanFlag = false;
                // Item flags keep their raw JSON as type 2. Other classes are scored bold 10,
                // italic 20, strike 40, so "text-italic text-strike" becomes 60 and a class with
                // none of these scores 0.
                if (typeString.contains("garsalorItemFlag")) {
                    isSpanFlag = true;
                }
                else {
                    if (typeString.contains("text-bold")) {
                        type = type + 10;
                    }
                    if (typeString.contains("text-italic"))
                    {
                        type = type + 20;
                    }
                    if (typeString.contains("text-strike"))
                    {
                        type = type + 40;
                    }
                }

                if (isSpanFlag)
                    m2.type = 2;
                else
                    m2.type = type;
                m2.value = m.group(5);
                stringList.add(m2);
            }
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        for(StringModel model : stringList){
            if(model.type == 1){
                builder.append(model.value);
            } else if(model.type == 3) {
                String url = model.url;
                String title = model.value;
                SpannableString spanItem = new SpannableString(title);
                // Anchors become plain-link TouchableSpans with empty item fields, so
                // getGarsalorContent writes them back as <a> tags.
                spanItem.setSpan(new TouchableSpan(false, url, "", "", "", ""), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spanItem);
            }
            else if (model.type == 2) {
                try {
                    // type, title and linkId are required; a missing key or malformed JSON throws
                    // JSONException, which is logged, and the item is left out of the text.
                    JSONObject jo = new JSONObject(model.value);
                    String type = jo.getString("type");

                    // The leading space separates the item from the text before it;
                    // TouchableSpan.getGarsalorContent strips it again when saving.
                    String title = " " + jo.getString("title");


                    String linkId = jo.getString("linkId");

                    String userId = jo.optString("userId", "");

                    if (!"bookmark".equals(type) && !"image".equals(type) && !"note".equals(type)
                            && !"pdf".equals(type) && !"kindle".equals(type)){
                        try {
                            // Types not given by name are read as item type numbers and mapped to
                            // a name; a non-numeric type falls back to bookmark.
                            type = Item.getItemtypeByNumber(Integer.valueOf(type));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            type = "bookmark";
                        }
                    }

                    String url = "";
                    if (jo.has("url")) {
                        url = jo.getString("url");
                    }

                    String annCount = "";
                    if (jo.has("annotCount")) {
                        annCount = jo.getString("annotCount");
                    }

                    // Image items show a ".IMG " suffix inside the item span, which
                    // TouchableSpan.getGarsalorContent removes on save.
                    title = "image".equals(type) ? title.concat(".IMG ") : title;
                    spliceItem(builder,type,title,url,linkId,annCount, userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                // Any other type is a style score: 10 to 70 map to typeface and strike, while 0 or
                // an unlisted value leaves NORMAL without strike, which getStyleSpan later saves
                // as bare text without the class.
                String spantext = model.value;
                SpannableString spanText = new SpannableString(spantext);

                boolean isStrike = false;
                int type = 0;
                switch (model.type) {
                    case 10:
                        type = Typeface.BOLD;
                        isStrike = false;
                        break;

                    case 20:
                        type = Typeface.ITALIC;
                        isStrike = false;
                        break;

                    case 30:
                        type = Typeface.BOLD_ITALIC;
                        isStrike = false;
                        break;

                    case 40:
                        type = Typeface.NORMAL;
                        isStrike = true;
                        break;
                    case 50:
                        type = Typeface.BOLD;
                        isStrike = true;
                        break;

                    case 60:
                        type = Typeface.ITALIC;
                        isStrike = true;
                        break;

                    case 70:
                        type = Typeface.BOLD_ITALIC;
                        isStrike = true;
                        break;
                }
                // The whole run gets one ExpandStyleSpan, so getGarsalorContent sees a single span
                // and writes back a single <span>.
                spanText.setSpan(new ExpandStyleSpan(type, isStrike), 0, spantext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spanText);
            }
        }
        return builder;
    }

    /**
     * One parsed piece of markup: type 1 is plain text, 2 an item's JSON, 3 an anchor with its
     * href in url, and any other value a style score from 0 to 70 with value holding the inner
     * text.
     */
    class StringModel {
        public String value;
        public int type;
        public String url;
    }

    /**
     * Implemented by the host to act on taps; clickItemUrl receives either a local item's url or
     * its linkId, depending on the item type.
     */
    public interface BulletpointCallback {
        void clickExternalUrl(String url);
        void clickItemUrl(String tid, String itemType);
        void showMsg(String msg);
    }


    /**
     * A StyleSpan plus a strike flag, so one span carries the typeface style and strike-through
     * that getGarsalorContent writes back.
     */
    static public class ExpandStyleSpan extends StyleSpan
    {
        boolean isStrike;

        public ExpandStyleSpan(int type, boolean isStrike) {
            super(type);
            this.isStrike = isStrike;
        }

        public boolean getStrike(){
            return isStrike;
        }



        /**
         * Adds strike-through on top of the typeface style applied by StyleSpan; it never turns
         * strike-through off.
         */
        @Override
        public void updateDrawState(TextPaint ds)
        {
            super.updateDrawState(ds);

            if (isStrike) {
                ds.setStrikeThruText(true);
            }
        }
    }
}
