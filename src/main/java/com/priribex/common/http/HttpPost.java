/*
 * Runs one HTTP POST on its own thread: run sends the request body through sendPdu on a fresh
 * connection, stores SUCCESS with the response bytes or FAILED, and notifies observers in the
 * finally block on every path, including the early return when no body is set.
 */
package com.priribex.common.http;

import android.content.Context;
import android.util.Log;

import com.priribex.common.utility.LogUtils;

public class HttpPost extends HttpTransaction implements Runnable {

	public HttpPost(Context context, HttpBundle httpBundle) {
		super(context, httpBundle);

		try {
			// Working on a copy keeps later edits to the caller's bundle from reaching the running
			// request; if cloning fails, the original set by the superclass constructor is used.
			mHttpBundle = httpBundle.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		attach((Observer)context);
	}

	@Override
	public void process() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		try {
			byte[] pdu = mHttpBundle.getPdu();

			if (pdu == null) {
				mHttpState.setState(HttpState.FAILED);
				return;
			}
			LogUtils.save(mContext, "ssp_send_req", pdu);
			mHttpBundle.remove(HttpBundle.PDU);
			mHttpBundle.setPdu(pdu);
			mClient = HttpUtils.createHttpConnect(mConnectionTimeout, mSOTimeout);
			pdu = sendPdu(mClient);
			LogUtils.save(mContext, "ssp_send_res", pdu);
			if (pdu == null) {
				LogUtils.d(TAG, "No Http resp received.");
				mHttpState.setState(HttpState.FAILED);
				return;
			} else {
				mHttpState.setState(HttpState.SUCCESS);
				mHttpState.setData(pdu);
			}
		} catch (Throwable t) {
			LogUtils.d(TAG, Log.getStackTraceString(t));
		} finally {
			if (mHttpState.getState() != HttpState.SUCCESS) {
				mHttpState.setState(HttpState.FAILED);
				LogUtils.d(TAG, "Send failed.");
			}

			notifyObservers();
		}
	}

	@Override
	public int getMethod() {
		// POST
		return HttpUtils.HTTP_POST_METHOD;
	}

	@Override
	public void close() {
		if (mClient != null) {
			mClient.close();
			mClient = null;
		}
	}

	private HttpConnection mClient;

	private static final String TAG = "HttpPost";
	private static final boolean DEBUG = false;
}
