// Stand-in of the host browser's org.chromium.chrome.browser.infobar.ConfirmInfoBar: holds only the
// members the module calls or overrides. An infobar with a message and up to two buttons.
package org.chromium.chrome.browser.infobar;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ConfirmInfoBar {
    private final int mIconDrawableId;
    private final Bitmap mIconBitmap;
    private final String mMessage;
    private final String mLinkText;
    private final String mPrimaryButtonText;
    private final String mSecondaryButtonText;

    protected ConfirmInfoBar(int iconDrawableId, Bitmap iconBitmap, String message, String linkText,
            String primaryButtonText, String secondaryButtonText) {
        mIconDrawableId = iconDrawableId;
        mIconBitmap = iconBitmap;
        mMessage = message;
        mLinkText = linkText;
        mPrimaryButtonText = primaryButtonText;
        mSecondaryButtonText = secondaryButtonText;
    }

    /** Called when one of the buttons is clicked. */
    public void onButtonClicked(boolean isPrimaryButton) {
    }

    /**
     * Fills layout with the icon, the message (and link text) and a button for each button text
     * given; the buttons call onButtonClicked.
     */
    public void createContent(InfoBarLayout layout) {
        if (mIconBitmap != null || mIconDrawableId != 0) {
            ImageView icon = new ImageView(layout.getContext());
            if (mIconBitmap != null) {
                icon.setImageBitmap(mIconBitmap);
            } else {
                icon.setImageResource(mIconDrawableId);
            }
            layout.addView(icon);
        }
        TextView message = new TextView(layout.getContext());
        message.setText(TextUtils.isEmpty(mLinkText) ? mMessage : mMessage + " " + mLinkText);
        layout.addView(message);
        addButton(layout, mPrimaryButtonText, true);
        addButton(layout, mSecondaryButtonText, false);
    }

    private void addButton(InfoBarLayout layout, String text, final boolean isPrimary) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Button button = new Button(layout.getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(isPrimary);
            }
        });
        layout.addView(button);
    }
}
