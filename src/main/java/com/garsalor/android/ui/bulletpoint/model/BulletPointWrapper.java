/*
 * Wraps a BulletPoint for display and turns its content into text to show. isBookmark is true
 * whenever garsalor_items is non-empty. getShowContent has two paths. If garsalor_items is exactly
 * "[]", it renders the content as HTML. Otherwise it splits the content around garsalorItemFlag
 * spans and joins the plain pieces with the text found inside those spans.
 */
package com.garsalor.android.ui.bulletpoint.model;

import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.garsalor.rest.model.BulletPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pairs a BulletPoint with display state. isBookmark is computed once in the constructor and does
 * not follow later changes to garsalor_items.
 */
public class BulletPointWrapper {
    public BulletPoint bulletPoint;
    public boolean isBookmark;
    public Spanned showContent;
    public int childCount;

    public BulletPointWrapper(@NonNull BulletPoint bulletPoint) {
        this.bulletPoint = bulletPoint;
        this.isBookmark = isBookmarkContent();
    }

    /**
     * True for any non-empty garsalor_items, including the literal "[]".
     */
    public boolean isBookmarkContent() {
        return !TextUtils.isEmpty(bulletPoint.garsalor_items);
    }

    public Spanned getShowContent() {
        // Only this "[]" branch reads the content as HTML. The other path copies any remaining
        // tags through as literal characters.
        if ("[]".equals(bulletPoint.garsalor_items)) {
            return Html.fromHtml(bulletPoint.content);
        }
        // Empty span pairs are removed before matching, so they don't survive as literal markup in
        // the joined text. This path needs content to be non-null, or replace throws.
        String content = bulletPoint.content.replace("<span></span>", "");
        // Each match lazily takes the text up to the next flag span or the end of input. Group 1
        // is that text and group 3 is the span's inner text. For "a<span
        // class=\"garsalorItemFlag\">X</span>b", the first find gives "a" and "X". The second
        // gives "b" with a null group 3. A last empty match at the end is skipped by the isEmpty
        // checks.
        String pattern = "(.*?)(<span class=\"garsalorItemFlag\">(.+?)</span>|$)";
        List<StringModel> dataList = new ArrayList<>();
        Pattern p = Pattern.compile(pattern, Pattern.DOTALL);
        Matcher m = p.matcher(content);
        while (m.find()) {
            if (m.group(1) != null && !m.group(1).isEmpty()) {
                StringModel stringModel = new StringModel();
                stringModel.type = 1;
                stringModel.value = m.group(1);
                dataList.add(stringModel);
            }
            if (m.group(3) != null && !m.group(3).isEmpty()) {
                StringModel stringModel = new StringModel();
                stringModel.type = 2;
                stringModel.value = m.group(3);
                dataList.add(stringModel);
            }
        }
        // Pieces are joined as plain text, not HTML. For example, "a<span
        // class=\"garsalorItemFlag\">X</span>b" yields "aXb".
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (StringModel model : dataList) {
            spannableStringBuilder.append(model.value);
        }
        return spannableStringBuilder;
    }

    /**
     * Holds one piece of the split content. Type 1 marks surrounding text and type 2 marks text
     * taken from inside a flag span.
     */
    class StringModel {
        public int type;
        public String value;
    }
}
