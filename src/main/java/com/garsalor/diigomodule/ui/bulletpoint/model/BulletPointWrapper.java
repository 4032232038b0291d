package com.garsalor.diigomodule.ui.bulletpoint.model;

import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.garsalor.diigomodule.diigoservice.diigonetwork.model.BulletPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BulletPointWrapper {
    public BulletPoint bulletPoint;
    public int childCount;
    public boolean isBookmark;
    public Spanned showContent;

    public BulletPointWrapper(@NonNull BulletPoint bulletPoint) {
        this.bulletPoint = bulletPoint;
        // Computed once here, so later changes to garsalor_items do not update isBookmark.
        this.isBookmark = isBookmarkContent();
    }

    public boolean isBookmarkContent() {
        return !TextUtils.isEmpty(bulletPoint.garsalor_items);
    }

    /**
    * 展示
     * */
    public Spanned getShowContent() {
        // "[]" means no linked items, and the content is rendered as HTML. Other content goes
        // through the split below and is returned as plain text.
        if ("[]".equals(bulletPoint.garsalor_items)) return Html.fromHtml(bulletPoint.content);
        String content = bulletPoint.content;
        // 去掉 无效的标识符
        String normalString = content.replace("<span></span>", "");

        List<StringModel> strModels = new ArrayList<>();
        // Group 1 lazily takes the text before the next garsalorItemFlag span or the end of input,
        // and group 3 is the span's inner text. The final empty match at the end is dropped by the
        // isEmpty checks.
        String regex = "(.*?)(<span class=\"garsalorItemFlag\">(.+?)</span>|\\z)";
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(normalString);
        while (matcher.find()) {
            if (matcher.group(1) != null && !matcher.group(1).isEmpty()) {
                StringModel strModel = new StringModel();
                strModel.type = 1;
                strModel.value = matcher.group(1);
                strModels.add(strModel);
            }
            if (matcher.group(3) != null && !matcher.group(3).isEmpty()) {
                StringModel strModel = new StringModel();
                strModel.type = 2;
                strModel.value = matcher.group(3);
                strModels.add(strModel);
            }


        }

        // Both kinds of pieces are appended in order, so the flag markup is removed and its inner
        // text kept. For example, a<span class="garsalorItemFlag">b</span>c becomes abc.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (StringModel model:strModels) {
            builder.append(model.value);
        }
        return builder;
    }



    /**
     * type 1 is text outside a flag span and type 2 is a flag span's inner text.
     */
    class StringModel {
        public int type;
        public String value;
    }
}
