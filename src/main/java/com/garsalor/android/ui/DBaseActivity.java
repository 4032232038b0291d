/*
 * Shared base for screens that, on each resume, look for a link copied to the clipboard and offer
 * it in a tips dialog; it also gives subclasses a typed view lookup.
 */
package com.garsalor.android.ui;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.garsalor.android.base.util.ClipUtil;
import com.garsalor.android.ui.extra.TipsDialog;
import com.garsalor.diigobase.BaseActivity;

public abstract class DBaseActivity extends BaseActivity {

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override protected void onResume() {
    super.onResume();
    checkCopyLink();
  }

  private TipsDialog tipsDialog;

  /**
   * One dialog is created lazily and reused, so later resumes that find a link reshow it with the
   * latest link instead of stacking new dialogs.
   */
  private void checkCopyLink() {
    String linkData = ClipUtil.getClipBoardCopiedLink();
    if (!TextUtils.isEmpty(linkData)) {
      if (tipsDialog == null) {
        tipsDialog = new TipsDialog(this);
      }
      tipsDialog.show();
      tipsDialog.setCopyLink(linkData);
    }
  }

  protected <V extends View> V injectViewById(@IdRes int id) {
    return (V)findViewById(id);
  }

}
