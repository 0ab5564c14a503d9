/*
 * Thread-safe holder for one request's outcome, written by the transaction's worker thread and
 * read by HttpService when it reports to the listener.
 */
package com.priribex.common.http;

// Http Request State //
public class HttpState {
	private int mState  = INITIALIZED;
	private int mResultCode;

	private byte[] mData  = null;

	/**
	 * A state starts at INITIALIZED; the transactions only ever move it to SUCCESS or FAILED.
	 */
	public static final int INITIALIZED = 0;
	public static final int SUCCESS     = 1;
    // Failed // Connection 업는 경우 또는 지정된 Timeout 시간 초과...
	public static final int FAILED      = 2;

	public HttpState() {}

	public synchronized int getState() {
		return mState;
	}

	synchronized void setState(int state) {
        if (state < INITIALIZED && state > FAILED) {
            throw new IllegalArgumentException("Bad state: " + state);
        }

        mState = state;
	}

	public synchronized int getResultCode() {
		return mResultCode;
	}

	public synchronized void setResultCode(int resultcode) {
		mResultCode = resultcode;
	}

	public synchronized byte[] getData() {
		return mData;
	}

	synchronized void setData(byte[] data) {
		mData = data;
	}
}
