package kr.co.galrivan.android.toktokcall.activity.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.activity.MainActivity;
import kr.co.galrivan.android.toktokcall.common.network.HttpManager;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

/**
 * User guide: the usage page in a WebView, the Korean page for Korean and the English one for
 * every other language.
 */
public class SetUserGuide extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.screen_set_userguide, "LinearLayout");
		setMenuOn(4);

		WebView webView = (WebView) findViewById(R.id.full_webview2);
		// Links open inside this view instead of a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(HttpManager.serverUrl(CommonConstant.LANGUAGE_TYPE_ID == 0 ? CommonConstant.USAGE_KR_WEB : CommonConstant.USAGE_EN_WEB));
	}

	@Override
	public void onBackPressed() {
		backPressFinish(SetMain.class);
	}
}
