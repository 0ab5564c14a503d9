/*
 * Callback receiving a finished request's state, result code and response bytes.
 */
package com.priribex.common.http;

public interface HttpListener {
	public void onResponse(int nState, int nResultCode, byte[] data);
}
