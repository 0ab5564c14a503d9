/*
 * Runs HTTP GET and POST requests for one listener. start checks for an active network, copies the
 * request fields into an HttpBundle and posts it to a handler thread; the handler builds an
 * HttpPost or HttpGet by method code and starts it unless one of the same class is running.
 * Finished transactions call update, which drops them from the in-flight list and reports to the
 * listener; stop closes them all and ends the thread.
 */
package com.priribex.common.http;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.priribex.common.utility.LogUtils;

import java.util.ArrayList;

public class HttpService extends ContextWrapper implements Observer {
	public static final String CONTENT_URI = "content_uri";
	private Context mContext;
	private ConnectivityManager mConnMgr;

	public HttpService(Context context) {
		super(context);
		mContext = context;
		// Requests are handed to this dedicated looper thread so start returns at once; the thread
		// lives until stop quits its looper.
		HandlerThread thread = new HandlerThread("TransactionService");
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	/**
	 * Must be set before any transaction finishes, because update calls the listener without a
	 * null check.
	 */
	public void setListener(HttpListener listener) {
		mHttpListener = listener;
	}

    public static final int DEFAULT_TIMEOUT = 60;
	private int mConnectionTimeOut = DEFAULT_TIMEOUT;
	private int mSOTimeOut = DEFAULT_TIMEOUT;

    /**
     * Applied to each transaction when it is created, so a call here only affects requests
     * dispatched afterwards.
     */
    public void setTimeout(int connectionTimeOut, int soTimeOut) {
    	mConnectionTimeOut = connectionTimeOut;
    	mSOTimeOut = soTimeOut;
    }

	public void start(Bundle bundle) {
		// The connectivity manager is fetched here because isNetworkAvailable reads it, so that
		// check only works once start has run.
		mConnMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean isNetworkFailed = !(isNetworkAvailable());

		if (isNetworkFailed) {
			Log.e(TAG, "Transaction Service Failed.. Network is Available...");
			onHttpServiceFail();
		} else {
			String url = bundle.getString(HttpBundle.URL);
			String userAgent = bundle.getString(HttpBundle.USER_AGENT);
			String authkey = bundle.getString(HttpBundle.AUTH_KEY);
			// An absent method reads as 0 and is passed on unchanged; the handler fails any code
			// other than the two it knows.
			int method = bundle.getInt(HttpBundle.METHOD, 0);
			byte[] pdu = bundle.getByteArray(HttpBundle.PDU);

			HttpBundle args = new HttpBundle();

			args.setUrl(url);
			args.setUserAgent(userAgent);
			args.setMethod(method);
			args.setPdu(pdu);
			args.setAuthkey(authkey);

			LogUtils.d(TAG, "Http : " + (authkey != null ? "auth key set" : "no auth key"));

			launchTransaction(0, args);
		}
	}

	public void stop() {
		synchronized (mProcessing) {
			// Each transaction is detached before it is closed; an exception from one is logged
			// and the loop moves on to the rest.
			for (int i = 0; i < mProcessing.size(); i++) {
				try {
					HttpTransaction transaction = mProcessing.get(i);

					transaction.detach(this);
					transaction.close();
				} catch (Exception ex) {
					LogUtils.d(TAG, "Http Transaction Service: stop(): " + ex.toString());
				}
			}

			mProcessing.clear();
		}

		try {
			LogUtils.d(TAG, "Transaction Service: Looper Quit() !!! ------------------------ ");
			// Once the looper quits, later start calls that pass the network check post messages
			// that are never handled, so no listener callback follows.
			mServiceLooper.quit();
		} catch (Exception ex) {
			LogUtils.d(TAG, "Transaction Service: destroy(): " + ex.toString());
		}
	}

	@Override
	public void destroy() {
	}

	private boolean isNetworkAvailable() {
		boolean isAvailable = false;

		NetworkInfo networkInfo = mConnMgr.getActiveNetworkInfo();

		if (networkInfo == null) {
			isAvailable = false;
			Log.e(TAG, "ConnectivityManager::getActiveNetworkInfo() return NULL.. ");
		} else {
			isAvailable = networkInfo.isAvailable();
		}

		return isAvailable;
	}

	public static boolean isWifiAvailable(Context context) {
		//ConnectivityManager isn't same Member Variable...
		//Declare Temporary Variable
		boolean bConnect = false;
		ConnectivityManager netConnectMgr;
		netConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (netConnectMgr != null) {
			try {
				NetworkInfo info = null;
				// A missing network info leaves info null; the resulting NullPointerException is
				// caught and reported as not connected.
				info = netConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if ( info.isAvailable() && info.isConnected() ) bConnect = true;
				else bConnect = false;
			}
			catch (Exception ex) {
				bConnect = false;
			}
		}

		return bConnect;
	}

	public static boolean is3GAvailable(Context context) {
		//ConnectivityManager isn't same Member Variable...
		//Declare Temporary Variable
		boolean bConnect = false;
		ConnectivityManager netConnectMgr;
		netConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (netConnectMgr != null) {
			try {
				NetworkInfo info = null;
				info = netConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if ( info.isAvailable() && info.isConnected() ) bConnect = true;
				else bConnect = false;
			}
			catch (Exception ex) {
				bConnect = false;
			}
		}

		return bConnect;
	}

	private void onHttpServiceFail() {
		// The looper keeps running for later requests; only stop() ends it.
		// Connection Failure...
		if (mHttpListener != null) {
			// Result code 1 with null data marks a request that never reached a running
			// transaction.
			mHttpListener.onResponse(HttpState.FAILED, 1, null);
		}
	}

	// Handler Message ID defines.
	// -----------------------------------------------------------
	// 1 - Processing HTTP Request (GET/POST)
	private static final int EVENT_TRANSACTION_REQUEST = 1;

	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	private HttpListener mHttpListener;
	private final ArrayList<HttpTransaction> mProcessing = new ArrayList<HttpTransaction>();

	private void launchTransaction(int serviceId, HttpBundle txnBundle) {
		Message msg = mServiceHandler.obtainMessage(EVENT_TRANSACTION_REQUEST);

		msg.arg1 = serviceId;
		msg.obj = txnBundle;

		mServiceHandler.sendMessage(msg);
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			HttpTransaction transaction = null;

			switch (msg.what) {
				case EVENT_TRANSACTION_REQUEST:
					try {
						boolean processed = false;
						HttpBundle args = (HttpBundle) msg.obj;
						int method = args.getMethod();

						// Example: a POST code builds an HttpPost; any other code leaves
						// transaction null, so the finally block reports a failure.
						switch (method) {
							case HttpUtils.HTTP_POST_METHOD  : transaction = new HttpPost(HttpService.this, args);
									transaction.setTimeout(mConnectionTimeOut, mSOTimeOut);
									processed = processTransaction(transaction);
									break;
							case HttpUtils.HTTP_GET_METHOD   : transaction = new HttpGet (HttpService.this, args);
									transaction.setTimeout(mConnectionTimeOut, mSOTimeOut);
									processed = processTransaction(transaction);
									break;
							default :
									break;
						}
					} catch (Exception ex) {
						LogUtils.d(TAG, "Exception occurred while handling message: " + msg);
						// On an exception the transaction is unregistered and set to null so the
						// finally block reports it as a failure.
						if (transaction != null) {
							try {
								transaction.detach(HttpService.this);
								if (mProcessing.contains(transaction)) {
									synchronized (mProcessing) {
										mProcessing.remove(transaction);
									}
								}
							} catch (Throwable t) {
								LogUtils.d(TAG, "Unexpected Throwable." + t.toString());
							}
						}
						transaction = null;
					} finally {
						// A duplicate rejected by processTransaction keeps a non-null transaction,
						// so it is dropped without any listener callback.
						if (transaction == null) {
							Log.e(TAG, "Transaction is NULL...");
							onHttpServiceFail();
						}
					}
					break;

				default :
					LogUtils.d(TAG, "what=" + msg.what);
					break;
			}
		}

		/**
		 * Keeps at most one running transaction per class, so one GET and one POST at a time; the
		 * list lock is released before process starts the worker thread.
		 */
		private boolean processTransaction(HttpTransaction transaction) throws Exception {
			// If transaction should be ignored, return.
			synchronized (mProcessing) {
				for (HttpTransaction t : mProcessing) {
					if (t.isEquivalent(transaction)) {
						return false;
					}
				}

			mProcessing.add(transaction);
			}

			transaction.process();

			return true;
		}
	}

	private static final String TAG = "TransactionService";

	@Override
	public void update(Observable observable) {
		// The transaction leaves the in-flight list before the listener runs, so a new request of
		// the same class made from the callback is accepted; detach runs in finally even if the
		// listener throws.
		HttpTransaction transaction = (HttpTransaction) observable;

		try {
			synchronized (mProcessing) {
				mProcessing.remove(transaction);
			}

			HttpState httpState = transaction.getState();

			mHttpListener.onResponse( httpState.getState(), httpState.getResultCode(), httpState.getData() );
		} finally {
			transaction.detach(this);
		}
	}
}
