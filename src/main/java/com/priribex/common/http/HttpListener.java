package com.priribex.common.http;

public interface HttpListener {
	public void onResponse(int nMethod, int nResultCode, byte[] strData);
}
