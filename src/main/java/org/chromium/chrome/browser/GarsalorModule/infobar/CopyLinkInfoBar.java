/*
 * Puts a copied link in a confirm info bar and lets the user save it. The static show method maps
 * the incoming resource id to a drawable id and builds the bar. Pressing the primary button passes
 * the stored link to the service singleton's savelink.
 */
package org.chromium.chrome.browser.GarsalorModule.infobar;

import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;

import org.chromium.chrome.browser.ResourceId;
import org.chromium.chrome.browser.infobar.ConfirmInfoBar;
import org.chromium.chrome.browser.infobar.InfoBarLayout;

/**
 * Info bar that shows a copied link. Its primary button saves the link to Garsalor.
 */
public class CopyLinkInfoBar extends ConfirmInfoBar {


    /**
     * Held so the click handler can pass on the same string that was given to the superclass
     * constructor.
     */
    private String copyLink;

    protected CopyLinkInfoBar(int drawableId, String copyLink, String message, String buttonText) {
        super(drawableId, null, copyLink, null, message, buttonText);
        this.copyLink = copyLink;
    }

    @Override
    public void onButtonClicked(boolean b) {
        // Only the primary button (true) saves. The secondary button does nothing here.
        if (b) GarsalorServiceimpl.getInstance().savelink(copyLink);
    }

    @Override
    public void createContent(InfoBarLayout layout) {
        super.createContent(layout);

    }

    public static CopyLinkInfoBar show(int drawableId, String copyLink, String message, String buttonTextNo) {
        drawableId = ResourceId.mapToDrawableId(drawableId);

        return new CopyLinkInfoBar(drawableId, copyLink, message, buttonTextNo);

    }

}
