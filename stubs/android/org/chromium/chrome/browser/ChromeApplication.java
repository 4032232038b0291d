// Stand-in of the host browser's Application (the Chromium-based browser is not rebuilt): it sets the
// module going the way the browser does, and opens the URLs and module screens the module hands back.
// The stand-in has no tabs of its own: a tab update from the module changes nothing here.
package org.chromium.chrome.browser;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.GarsalorModule.JSHelper;

public class ChromeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtils.initApplicationContext(this);
        GarsalorServiceimpl.getInstance().setContext(this);
        GarsalorServiceimpl.getInstance().setHandleChrome(new GarsalorServiceimpl.handleChrome() {
            @Override
            public void handClassName(Class<?> cls) {
                startActivity(new Intent(ChromeApplication.this, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            @Override
            public void openGarsalorUrl(String url) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            @Override
            public void updateCurentTab(String selectTab, String selectBgColor) {
            }
        });
        JSHelper.init(this);
    }
}
