/*
 * Bottom-docked dialog that shares text and a URL to Twitter, Facebook, WeChat or the system share
 * sheet. On create it binds its buttons and styles the window. It shows the Twitter and WeChat
 * buttons only when those apps answer an ACTION_SEND query, and widens a placeholder to fill the
 * gaps. showShareDialog stores the share type and text that each share path later reads, while the
 * host, through SharePlatformInterface, supplies the URL, the Facebook dialog, the WeChat
 * thumbnail and the way to start intents. A share path dismisses the dialog once it has sent.
 */
package com.garsalor.diigomodule.diigobaseUI;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garsalor.diigomodule.Constants;
import com.garsalor.diigomodule.R;
import com.garsalor.diigomodule.diigobaseUI.util.ToastUtil;
import com.garsalor.diigobase.BaseDialog;
import com.facebook.share.model.ShareLinkContent;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 選擇社群分享
 */

public class SharePlatformDialog extends BaseDialog {

    private View shareTW;
    private View shareFB;
    private View shareWX;
    private View shareMORE;
    private View placeHold;
    private String shareContent;
    private ShareType shareType;
    private SharePlatformInterface shareInterface;
    /**
     * Packages whose buttons depend on installation; entries must be lowercase, because query
     * results are lowercased before the lookup.
     */
    private List<String> contentPkg = Arrays.asList("com.twitter.android", "com.tencent.mm");
    /**
     * Packages already seen by updateContentUI; its size after the scan, 0, 1 or 2, decides the
     * placeholder width.
     */
    private HashMap<String, Boolean> records = new HashMap<>();

    public SharePlatformDialog(Context context, int themeResId) {
        super(context, themeResId);
        // This stays null unless the context implements the interface. Every share path
        // dereferences it.
        if (context instanceof SharePlatformInterface) {
            shareInterface = (SharePlatformInterface) context;
        }
    }

    /**
     * Both optional buttons start hidden, and each matching package shows its own. A package with
     * several share activities is counted once, thanks to records. With neither app found the
     * placeholder takes weight 2.0, and with one found weight 1.0; with both found it keeps its
     * layout settings.
     */
    private void updateContentUI() {
        shareTW.setVisibility(View.GONE);
        shareWX.setVisibility(View.GONE);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/*");
        // The extra text only completes the intent for the query; nothing is sent.
        intent.putExtra(Intent.EXTRA_TEXT, "select pkgs");
        PackageManager packageManager = getContext().getPackageManager();
        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infoList) {
            String packageName = info.activityInfo.packageName.toLowerCase();
            if (contentPkg.contains(packageName) && records.get(packageName) == null) {
                records.put(packageName, true);
                switch (packageName) {
                    case "com.tencent.mm":
                        shareWX.setVisibility(View.VISIBLE);
                        break;
                    case "com.twitter.android":
                        shareTW.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        if (records.size() == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
            placeHold.setLayoutParams(params);
            placeHold.setVisibility(View.VISIBLE);
        } else if (records.size() == 1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            placeHold.setLayoutParams(params);
            placeHold.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.share_tw) {
            shareToTW();
            return;
        }

        if (id == R.id.share_fb) {
            shareToFB();
            return;
        }

        if (id == R.id.share_wx) {
            shareToWXChat();
            return;
        }

        if (id == R.id.share_more) {
            shareWithSystem();
            return;
        }
    }

    @Override
    protected int layoutResource() {
        return R.layout.dialog_share;
    }

    @Override
    protected void onCreateBase(@Nullable Bundle savedInstanceState) {
        Window window = getWindow();
        // Views are bound before the null-window check, so click handling works even when the
        // window styling and the app scan are skipped.
        stepViews();
        if (null != window) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = WindowManager.LayoutParams.MATCH_PARENT;
            attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attr.dimAmount = 0.2f;
            window.setAttributes(attr);
            updateContentUI();
        }
    }

    private void stepViews() {
        shareFB = findViewById(R.id.share_fb);
        shareFB.setOnClickListener(this::onClick);
        shareTW = findViewById(R.id.share_tw);
        shareTW.setOnClickListener(this::onClick);
        shareWX = findViewById(R.id.share_wx);
        shareWX.setOnClickListener(this::onClick);
        shareMORE = findViewById(R.id.share_more);
        shareMORE.setOnClickListener(this);
        placeHold = findViewById(R.id.share_placee_hold);
    }

    /**
     * The share methods read these two fields, so a dialog shown by plain show() has neither set.
     */
    public void showShareDialog(ShareType shareType, String shareContent) {
        this.shareType = shareType;
        this.shareContent = shareContent;
        show();
    }

    /**
     * WEBPAGE sends a link card and PLAINTEXT sends the text followed by the URL. IMAGE, PDF and
     * FILE produce no object, so the method returns early and the dialog stays open.
     */
    private void shareToWXChat() {
        WXMediaMessage.IMediaObject IObjet = null;
        switch (shareType) {
            case WEBPAGE:
                IObjet = new WXWebpageObject();
                ((WXWebpageObject) IObjet).webpageUrl = shareInterface.getShareUrl();
                break;
            case PLAINTEXT:
                IObjet = new WXTextObject();
                ((WXTextObject) IObjet).text = shareContent + " " + shareInterface.getShareUrl();
                break;
        }
        if (IObjet == null) {
            return;
        }
        WXMediaMessage mediaMessage = new WXMediaMessage(IObjet);
        mediaMessage.description = shareInterface.getShareUrl();
        if (shareType == ShareType.WEBPAGE) {
            mediaMessage.title = shareContent;
            Bitmap bitmap = shareInterface.getWXImage();
            // Falls back to a bundled drawable when the host gives no thumbnail.
            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.garsalor_library);
            mediaMessage.setThumbImage(bitmap);
        } else {
            // Plain-text titles are capped: text longer than 200 characters is cut to its first
            // 190, so 250 characters gives 190 and exactly 200 is kept whole.
            if (shareContent.length() > 200) {
                mediaMessage.title = shareContent.substring(0, 190);
            } else {
                mediaMessage.title = shareContent;
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = mediaMessage;
        // The current time in milliseconds serves as the request tag, distinct for sends made in
        // different milliseconds.
        req.transaction = String.valueOf(System.currentTimeMillis());

        // The WeChat API object is cached in a static field on Constants; the first share creates
        // it and registers it with the wxShareKey string, and later shares reuse it.
        if (Constants.iwxapi != null) {
            Constants.iwxapi.sendReq(req);
        } else {
            Constants.iwxapi = WXAPIFactory.createWXAPI(getContext(), getContext().getResources().getString(R.string.wxShareKey), true);
            Constants.iwxapi.registerApp(getContext().getResources().getString(R.string.wxShareKey));
            Constants.iwxapi.sendReq(req);
        }
        dismiss();
    }

    private void shareToTW() {
        new TweetComposer.Builder(getContext()).text(shareContent + " " + shareInterface.getShareUrl()).show();
        dismiss();
    }

    private void shareToFB() {
        // The share text goes in as the link's ref, and the URL as the content.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareInterface.getShareUrl()))
                .setRef(shareContent)
                .build();
        // Without a Facebook dialog from the host nothing is shown, but this dialog still closes.
        if (shareInterface.getFBShareDilog() != null) {
            shareInterface.getFBShareDilog().show(content);
        }
        dismiss();
    }

    private void shareWithSystem() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/*");
        share.putExtra(Intent.EXTRA_TEXT, shareContent + " " + shareInterface.getShareUrl());
        // The extra text on share is used only for the query; filterShareResult builds new intents
        // that carry shareText.
        this.filterShareResult(share, shareContent + " " + shareInterface.getShareUrl());
        dismiss();
    }

    /**
     * Builds one explicit ACTION_SEND intent per matching activity, skipping packages whose name
     * contains garsalor, and gives each the text and a fixed subject. The first becomes the
     * chooser's main intent and the rest go in as initial intents, so only the filtered targets
     * are offered. With three matches, for example, one is the main choice and two are extras.
     */
    private void filterShareResult(Intent intent, String shareText) {
        PackageManager packageManager = getContext().getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                String action = info.activityInfo.packageName;
                if (!action.contains("garsalor")) {
                    Intent targeted = new Intent(Intent.ACTION_SEND);
                    targeted.setType("text/plain");
                    ActivityInfo activityInfo = info.activityInfo;
                    targeted.putExtra(Intent.EXTRA_TEXT, shareText);
                    targeted.putExtra(Intent.EXTRA_SUBJECT, "garsalor");
                    targeted.setPackage(activityInfo.packageName);
                    targeted.setClassName(activityInfo.packageName, info.activityInfo.name);
                    targetedShareIntents.add(targeted);
                }
            }
        }

        // When no target remains, including when every match was filtered out, a toast is shown
        // instead of an empty chooser.
        if (targetedShareIntents.isEmpty()) {
            ToastUtil.toast("Can not find the share application.");
            return;
        }

        //Create a open Chooser with the specific actions
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share to");
        if (chooserIntent == null) {
            return;
        }
        // The remaining targeted intents are offered as extra choices
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        try {
            // Started through the host's startIntent; an ActivityNotFoundException from it is
            // reported by a toast.
            shareInterface.startIntent(chooserIntent);
        } catch (ActivityNotFoundException ex) {
            ToastUtil.toast("Can not find the share application.");
        }
    }

    /**
     * Only PLAINTEXT and WEBPAGE shape the WeChat message; the other share paths send the same
     * text for every type.
     */
    public enum ShareType {
        PLAINTEXT, WEBPAGE, IMAGE, PDF, FILE
    }
}
