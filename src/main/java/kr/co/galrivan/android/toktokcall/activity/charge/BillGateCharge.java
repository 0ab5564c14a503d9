/*
 * Shows a card-payment web page in a full-screen WebView. The page is either the URL carried in
 * the launching intent's data or a checkout URL built in run() from order values read through
 * getOutBundle(). onCreate reads those values, sets up the WebView and its client, and only then
 * loads a page, so every load goes through the link handling below. The WebViewClient hands
 * card-app and antivirus-app scheme links to outside activities and, when launching one throws,
 * sends the user to an install page instead.
 */
package kr.co.galrivan.android.toktokcall.activity.charge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import global.toktoksmart.mingming.R;

import kr.co.galrivan.android.toktokcall.activity.MainActivity;
import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

/**
 * <pre>
 * 1. 클래스명 : BillGateCharge
 * 2. 설명 : BillGate 카드 결제 웹뷰
 * </pre>
 */
public class BillGateCharge extends MainActivity implements Runnable {
	
	/**
	 * Kept so the anonymous WebViewClient can pass the activity to showToast, since "this" inside
	 * that class is the client, not the activity.
	 */
	private Context _context;
	private WebView mWebView;
    
	private String sBankCode = "010001";
	private String ProductID = "";
	private String Amount = "";
	private String OrderID = "";
	private String MID = "";
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this._context = this;
		setContentView(R.layout.screen_full_webview);
		mWebView = (WebView) findViewById(R.id.full_webview1);

		// Bundle.getString returns null for a missing key, and a null field later joins the
		// checkout query as the text "null".
		Bundle bnd =  getOutBundle();
		
    	// Lifts StrictMode detection for this thread on API levels above HONEYCOMB_MR2, so
    	// main-thread disk or network work raises no penalty.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		    
		ProductID = bnd.getString("productID");// 제품정보
		Amount = bnd.getString("amount");// 결제금액
		OrderID = bnd.getString("orderID");// 주문정보
		MID = bnd.getString("MID");// MID

		Intent intent = getIntent();
		// Null when the activity was started without a data URI; that decides which branch runs at
		// the end of onCreate.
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
		
		mWebView.setWebViewClient(new WebViewClient() {

			// 결제/백신 앱 스킴은 외부 앱으로 넘기고, 실패 시 설치 페이지로 안내
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// Only these five prefixes are caught; returning true keeps the WebView from
					// loading them itself. startActivityForResult with a negative request code
					// behaves like startActivity, and if no app handles the scheme the thrown
					// exception lands in the catch below.
					if (url.startsWith("ispmobile:")
							|| url.startsWith("vguardstart:")
							|| url.startsWith("vguardcheck:")
							|| url.startsWith("ahnlabv3mobile:")
							|| url.startsWith("market:")) {
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivityForResult(i, -1);
						return true;
					}
				} catch(Exception e) {	
					// The two install-page cases reload inside this WebView, while both vguard
					// schemes open a store listing and close this screen. A failing "market:" link
					// only gets the toast, then falls through to return false, so the WebView
					// tries to load it itself.
					showToast(_context, "카드사 백신이 설치되어 있지 않습니다. 확인 후 다시 시도해주시기 바랍니다.", Toast.LENGTH_LONG);
					
					if (url.startsWith("ispmobile:")) {
						// ISP 설치 페이지로 이동
						String DOWNLOAD_URL = "http://mobile.vpay.co.kr/jsp/MISP/andown.jsp";
						mWebView.loadUrl(DOWNLOAD_URL);
					} else if (url.startsWith("vguardstart:")) {
						// 구글 마켓 연결
						Uri visa = Uri.parse("market://details?id=kr.co.shiftworks.vguardweb");
						Intent returnIt = new Intent(Intent.ACTION_VIEW, visa);
						startActivity(returnIt);
						finish();
					} else if (url.startsWith("vguardcheck:")) {
						// 구글 마켓 연결
						Uri visa = Uri.parse("market://details?id=kr.co.shiftworks.vguardweb");
						Intent returnIt = new Intent(Intent.ACTION_VIEW, visa);
						startActivity(returnIt);
						finish();
					} else if(url.startsWith("ahnlabv3mobile:")) {
						// 안랩 백신 다운로드 페이지로 연결
						String DOWNLOAD_URL = "http://m.ahnlab.com/kr/site/download/download.do";
						mWebView.loadUrl(DOWNLOAD_URL);
					}
				}
				return false;				
			}
		});			

		// Keeps everything from the first "http" on, so a data string like "scheme:?go=https..."
		// loads just the "https..." part; a string with no "http" gives indexOf -1 and substring
		// throws.
		if (param != null && !param.equals("")) {
			String mUrl = param.substring(param.indexOf("http"));// "http" 이후의 URL 추출
			mWebView.loadUrl(mUrl);
		} else {
			// onCreate already runs on the UI thread, so runOnUiThread calls run() at once rather
			// than queueing it.
			runOnUiThread(this);
		}
	}
	
	@Override
	public void run() {		
		String BillURL = "";

        try {
        	// Values are appended as-is, with no URL encoding, so each must already be query-safe;
        	// CommonConstant.MY_ANI is a static field read at the moment run() executes.
        	BillURL = "https://pg.billgate.net/smartphone/creditcard/index.jsp?"
                    + "ieflg=" + "N"
                    + "&return_url=" + "naver.com"
                    + "&mallname=" + "TokTokSmart"
                    + "&fail_url=" + "daum.net"
                    + "&mid="+ MID
                    + "&order_number=" + OrderID
                    + "&amount=" + Amount
                    + "&uname=" + CommonConstant.MY_ANI
                    + "&itemname=" + ProductID
                    + "&appname=" + "billCCD"
                    + "&submit=" + "submit";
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
	 * Back closes the payment screen outright instead of stepping back through the WebView's page
	 * history.
	 */
	@Override
	public void onBackPressed() {
		finish();
		return;
	}
}
