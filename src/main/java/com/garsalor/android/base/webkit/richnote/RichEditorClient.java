/*
 * Relays WebView page events to an optional EditorInterFace held in the public field, so it can
 * learn finished URLs and decide which navigations are blocked.
 */
package com.garsalor.android.base.webkit.richnote;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RichEditorClient extends WebViewClient {

	public EditorInterFace interFace;
	
	
	@Override
	public void onPageFinished(WebView view, String url) {
		
		if (null != interFace) {
			interFace.updateFinishUrl(url);
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (null != interFace) {
			 int syntax = interFace.shoulOverraideUrl(url);
			 // 0 lets the WebView load the URL and 1 blocks it; any other value, or no listener,
			 // uses the default.
			 if (0 == syntax) {
				 return false;
			 } else if (1 == syntax) {
				 return true;
			 }
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
	
	public interface EditorInterFace {
		// when url finished callback
		void updateFinishUrl(String url);
		
		int shoulOverraideUrl(String url);
	}
}
