package com.priribex.common.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * The HTTP client of HttpUtils and the transactions: a DefaultHttpClient with its timeouts set.
 */
public class HttpConnection extends DefaultHttpClient {

	/**
	 * @param connectionTimeout seconds to wait for the connection
	 * @param soTimeout seconds to wait for data
	 */
	public static HttpConnection newInstance(int connectionTimeout, int soTimeout) {
		HttpConnection client = new HttpConnection();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), connectionTimeout * 1000);
		HttpConnectionParams.setSoTimeout(client.getParams(), soTimeout * 1000);
		return client;
	}
}
