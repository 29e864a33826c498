/*
 * Screen holding a single WebView that loads the address given in "photoUrl", fitted to the width
 * and zoomable.
 */
package com.calvilix.express.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;

/**
 * Shows one arrival photo. BillDetailAcy starts it with the photo's address in the String extra
 * "photoUrl"; the page is loaded in this screen's WebView rather than in an outside browser.
 */
public class MyBrowser extends BaseActivity {
	private WebView wv_browser;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_browser);
		setTitle("到件照片");
	}

	@Override
	protected void findViewById() {
		wv_browser = (WebView) findViewById(R.id.wv_browser);
	}

	@Override
	protected void setListener() {
		// Links inside the page stay in this WebView.
		wv_browser.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void processLogic() {
		// Without the extra, nothing is loaded and the page stays blank.
		String photoUrl = getIntent().getStringExtra("photoUrl");
		if (photoUrl != null) {
			// A wide viewport with overview mode first shows the whole photo scaled to the screen
			// width; built-in zoom lets the user enlarge it.
			wv_browser.getSettings().setBuiltInZoomControls(true);
			wv_browser.getSettings().setUseWideViewPort(true);
			wv_browser.getSettings().setLoadWithOverviewMode(true);
			wv_browser.loadUrl(photoUrl);
		}
	}

	/**
	 * The layout registers no clickable views here.
	 */
	@Override
	protected void onClickEvent(View view) {
	}

}
