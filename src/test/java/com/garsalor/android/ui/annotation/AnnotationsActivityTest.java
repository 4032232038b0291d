package com.garsalor.android.ui.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garsalor.android.Garsalor;
import com.garsalor.android.R;
import com.garsalor.android.TestEnv;
import com.garsalor.android.base.webkit.reader.ReaderBridge;
import com.garsalor.android.ui.read.ReadActivity;
import com.garsalor.android.ui.read.ReadTestSupport;
import com.garsalor.rest.model.Annotation;
import com.garsalor.rest.service.AnnotationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AnnotationsActivityTest extends ReadTestSupport {

    /** An annotation another client of the user made on the item. */
    private static void annotate(int linkId, String md5, int type, String content, String extra) {
        Annotation annotation = new Annotation();
        annotation.link_id = linkId;
        annotation.ann_md5 = md5;
        annotation.ann_type = type;
        annotation.content = content;
        annotation.extra = extra;
        // Asserting CODE_OK makes a refused creation fail here instead of showing up later as a
        // missing row.
        assertEquals("CODE_OK", AnnotationService.createAnnotation(Garsalor.getInstance().getDevice(), annotation).code);
    }

    private static AnnotationsActivity open(Intent intent) throws Exception {
        AnnotationsActivity list = Robolectric.buildActivity(AnnotationsActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.annotations_recycler);
        // The rows come from an asynchronous fetch. The wait ends once the adapter is set and
        // every item has a child view, which text relies on when it reads the child at the item's
        // position.
        TestEnv.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == rows.getAdapter().getItemCount());
        return list;
    }

    private static String text(RecyclerView rows, int position) {
        return ((TextView) rows.getChildAt(position).findViewById(R.id.item_annotation_tv)).getText().toString();
    }

    @Test
    public void fetchesTheAnnotationsSortsThemAndCopiesOnLongPress() throws Exception {
        TestEnv.signIn("annlist1");
        String url = TestEnv.server().baseUrl() + "item/pdf/annlist1";
        int linkId = synced(url, "pdf", "paper.pdf", "application/pdf", "%PDF-1.4\n%%EOF\n".getBytes()).getLink_id().intValue();
        annotate(linkId, "later0000", 0, "Later <i>text</i>", "{\"color\":\"yellow\",\"top\":120.7}");
        annotate(linkId, "earlier00", 0, "Earlier text", "{\"color\":\"pink\",\"top\":45}");
        // Type 8 carries the link id as its content. The tops are 120.7, 45 and 900, yet the
        // expected order puts the type-8 row first and then the text rows by ascending top, 45
        // before 120.7.
        annotate(linkId, "picture00", 8, String.valueOf(linkId), "{\"top\":900}");

        AnnotationsActivity list = open(AnnotationsActivity.newIntent(url, 1).putExtra("isFromMain", true));
        RecyclerView rows = list.findViewById(R.id.annotations_recycler);
        assertEquals(3, rows.getChildCount());
        assertNotNull(rows.getChildAt(0).findViewById(R.id.annotation_iv));
        assertEquals("Earlier text", text(rows, 1));
        // The stored content has <i> tags; the row shows only the text.
        assertEquals("Later text", text(rows, 2));

        // Opened with isFromMain true, a tap leaves the list open; opened from the reader, as in
        // the other test, a tap finishes it.
        rows.getChildAt(1).performClick();
        assertFalse(list.isFinishing());
        rows.getChildAt(2).performLongClick();
        // Confirming the dialog copies the row's shown text, without markup, to the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertEquals("Later text", ((ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void tapScrollsTheReaderToTheHighlight() throws Exception {
        TestEnv.signIn("annlist2");
        String url = TestEnv.page("/annotations/rivers", ARTICLE);
        save(url, "Quiet rivers", "bookmark", "");
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, ReadActivity.newIntent(url, false)).setup().get();
        ReaderBridge page = page(reader);
        String id = page.MD5("sea");
        // Feeds the reader the callback its page script would send for a new highlight of "The
        // sea", using the id from MD5 and offset 640.
        page.highlightSelectionCallback(highlight(id, "The sea", "blue", 640), "annotation_add");
        // The offset recorded for the id is the one the tap later passes to scroll2Top, as the
        // string '640'.
        page.recordOffset(id, "640");
        TestEnv.waitFor(() -> reader.findViewById(R.id.annotation_count_view).getVisibility() == android.view.View.VISIBLE);
        reader.findViewById(R.id.annotation_count_view).performClick();

        AnnotationsActivity list = open(shadowOf(reader).getNextStartedActivity());
        RecyclerView rows = list.findViewById(R.id.annotations_recycler);
        assertEquals("The sea", text(rows, 0));
        rows.getChildAt(0).performClick();
        assertTrue(list.isFinishing());
        assertEquals("javascript:window.Garsalor.HighlighterApp.scroll2Top('640');", lastScript(reader));
    }
}
