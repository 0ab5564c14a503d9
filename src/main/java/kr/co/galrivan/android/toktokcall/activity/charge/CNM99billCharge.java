/*
 * Loads a charge page in a full-screen WebView. The page is either the URL found in the launching
 * intent's data or a request URL that run() builds from order, card, amount and phone values read
 * through getOutBundle(). No WebViewClient is set here, so the WebView's default handling applies
 * to every link the page follows.
 */
package kr.co.galrivan.android.toktokcall.activity.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.activity.MainActivity;

public class CNM99billCharge extends MainActivity implements Runnable{
	private Context _context;
	private WebView mWebView;
    
	private String O_ORDER_NO;//고유 코드
	private String O_CARD_MSP;//은행코드
	private String O_CARD_NO;//카드 번호
	private String O_CARD_PASSWD;//카드비밀번호
	private String O_AMOUNT;//결재금액
	private String O_ANI;//핸드폰 번호
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Done before any view or loading work, so the relaxed thread policy covers everything
		// that follows on the UI thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		_context = this;
		setContentView(R.layout.screen_full_webview);
		mWebView = (WebView) findViewById(R.id.full_webview1);

		Bundle bnd =  getOutBundle();
		// Each value is read by key; a missing key yields null, which run() would append as the
		// text "null".
		O_ORDER_NO = bnd.getString("O_ORDER_NO");// 고유 코드
		O_CARD_MSP = bnd.getString("O_CARD_MSP");//은행코드
		O_CARD_NO = bnd.getString("O_CARD_NO");//카드 번호
		O_CARD_PASSWD = bnd.getString("O_CARD_PASSWD");//카드비밀번호
		O_AMOUNT = bnd.getString("O_AMOUNT");//결재금액
		O_ANI = bnd.getString("O_ANI");//핸드폰 번호
		
		Intent intent = getIntent();
		String param = intent.getDataString();// 브라우저가 읽은 데이터
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(false);// 스크롤 수직바 비표시
		mWebView.setHorizontalScrollBarEnabled(false);// 스크롤 수평바 비표시

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(false);
		
		// Everything from the first "http" onward is loaded; if the data string lacks "http",
		// indexOf returns -1 and substring throws.
		if (param != null && !param.equals("")) {
			String mUrl = param.substring(param.indexOf("http"));// "http" 이후의 URL 추출
			mWebView.loadUrl(mUrl);
		} else {
			// Called from onCreate on the UI thread, so run() executes immediately.
			runOnUiThread(this);
		}
	}

	@Override
	public void run() {
		
		String BillURL = "";
		
		try {
			// Parameters are joined unencoded in a fixed order, so a value holding "&" or a space
			// would change how the query splits.
			BillURL = "http://login.charge.example/send.jsp?"
					+ "accountId=" + O_ORDER_NO
					+ "&bossType=" + O_CARD_MSP
					+ "&cardNumber=" + O_CARD_NO
					+ "&cardPwd=" + O_CARD_PASSWD
					+ "&orderAmount=" + O_AMOUNT
					+ "&mobilPhone=" + O_ANI;

			mWebView.loadUrl(BillURL);
		} catch (Exception e) {
			Log.d("Exception", e.toString());
			e.printStackTrace();
		}
	}
	
	public boolean downloadVaccine(String sBankCode) {
		return true;
	}

	/**
	 * Back finishes this activity rather than navigating back inside the WebView.
	 */
	@Override
	public void onBackPressed() {
		finish();
		return;
	}
}
