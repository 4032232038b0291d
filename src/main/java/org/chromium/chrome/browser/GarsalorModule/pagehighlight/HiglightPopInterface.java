/*
 * Contract for the highlight list popup: take annotation lists or their source, clear the list,
 * tear down.
 */
package org.chromium.chrome.browser.GarsalorModule.pagehighlight;

import com.garsalor.diigomodule.database.model.Annotation;

import java.util.List;

public interface HiglightPopInterface {
    void updateAnnotations(List<Annotation> annotations);
    void setAnnSource(HiglightPopFragment.HighlighsSource source);
    void destory();
    void clearContent();
}
