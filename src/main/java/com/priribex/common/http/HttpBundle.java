/*
 * Typed wrapper over an Android Bundle holding one HTTP request: URL, method code, body bytes,
 * user agent, auth header value and optional proxy host and port. HttpService fills it from a
 * caller's Bundle, and the transactions read it.
 */
package com.priribex.common.http;

import android.os.Bundle;

public class HttpBundle implements Cloneable {
    public static final String METHOD = "Method";
    public static final String URL = "Url";
    public static final String PDU = "Pdu";

    public static final String USER_AGENT = "User-agent";
    public static final String AUTH_KEY = "X-Cookie";

    /**
     * No setter writes these two keys; they can only be filled through the Bundle returned by
     * getBundle, and a missing port reads as 0, which the transactions treat as no proxy.
     */
    private static final String PROXY_ADDRESS = "Proxy-address";
    private static final String PROXY_PORT = "Proxy-port";

    private Bundle mBundle;

    public HttpBundle() {
    	mBundle = new Bundle();
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public String getUrl() {
        return mBundle.getString(URL);
    }

    public void setUrl(String data) {
        // Null is ignored rather than stored, so an earlier value under the key stays in place.
        if (data != null) {
            mBundle.putString(URL, data);
        }
    }

    public int getMethod() {
        return mBundle.getInt(METHOD);
    }

    public void setMethod(int data) {
        mBundle.putInt(METHOD, data);
    }

    public byte[] getPdu() {
        return mBundle.getByteArray(PDU);
    }

    public void setPdu(byte[] data) {
        if (data != null) {
            mBundle.putByteArray(PDU, data);
        }
    }

    public String getUserAgent() {
        return mBundle.getString(USER_AGENT);
    }

    public void setUserAgent(String data) {
        if (data != null) {
            mBundle.putString(USER_AGENT, data);
        }
    }

    public String getAuthkey() {
        return mBundle.getString(AUTH_KEY);
    }

    public void setAuthkey(String data) {
        if (data != null) {
            mBundle.putString(AUTH_KEY, data);
        }
    }

    public String getProxyHost() {
        return mBundle.getString(PROXY_ADDRESS);
    }

    public int getProxyPort() {
        return mBundle.getInt(PROXY_PORT);
    }

    public void remove(String key) {
        if (key != null) {
        	mBundle.remove(key);
        }
    }

    @Override
    protected HttpBundle clone() throws CloneNotSupportedException {
    	HttpBundle clone = (HttpBundle) super.clone();
    	// Bundle.clone copies the mapping table but not the values, so the PDU byte array stays
    	// shared with the original.
    	clone.mBundle = (Bundle)mBundle.clone();
        return clone;
    }
}
