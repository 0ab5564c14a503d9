/*
 * Runs one HTTP GET on its own thread: process starts run, which opens a connection with the
 * transaction's timeouts, fetches the response through getPdu, records SUCCESS with the bytes or
 * FAILED, and always notifies observers from the finally block so the owner learns the outcome and
 * can detach.
 */
package com.priribex.common.http;

import android.content.Context;
import android.util.Log;

import com.priribex.common.utility.LogUtils;

public class HttpGet extends HttpTransaction implements Runnable {

    private HttpConnection mClient;

    public HttpGet(Context context, HttpBundle httpBundle) {
        super(context, httpBundle);
        
        mHttpBundle = httpBundle;
        // The context must also be an Observer, as HttpService is; any other context fails here
        // with a ClassCastException.
        attach((Observer)context);
    }

    @Override
    public void process() {
        new Thread(this).start();
    }

    @Override
	public void run() {
        try {
            mClient = HttpUtils.createHttpConnect(mConnectionTimeout, mSOTimeout);
            byte[] response = getPdu(mClient);

            LogUtils.save(mContext, "get_resp.pdu", response);

            if (response == null) {
                LogUtils.d(TAG, "No Http resp received.");
                mHttpState.setState(HttpState.FAILED);
                return;
            } else {
                mHttpState.setState(HttpState.SUCCESS);
                mHttpState.setData(response);
            }
        } catch (Throwable t) {
            LogUtils.d(TAG, Log.getStackTraceString(t));
        } finally {
            // Covers the exception path, where no state was set, so observers never see
            // INITIALIZED.
            if (mHttpState.getState() != HttpState.SUCCESS) {
                mHttpState.setState(HttpState.FAILED);
                LogUtils.d(TAG, "Retrieval failed.");
            }

            notifyObservers();
        }
    }

    @Override
    public int getMethod() {
        // GET
        return HttpUtils.HTTP_GET_METHOD;
    }

    @Override
    public void close() {
        if (mClient != null) {
            mClient.close();
            mClient = null;
        }
    }

    private static final String TAG = "HttpGet";
    private static final boolean DEBUG = false;
}
