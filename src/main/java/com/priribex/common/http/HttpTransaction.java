package com.priribex.common.http;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public abstract class HttpTransaction extends Observable {
	protected Context mContext;
	protected HttpBundle mHttpBundle;
	protected HttpState mHttpState;
	protected String mId;
    protected int mConnectionTimeout = HttpService.DEFAULT_TIMEOUT;
    protected int mSOTimeout = HttpService.DEFAULT_TIMEOUT;

	public HttpTransaction(Context context, HttpBundle args) {
		mContext = context;
		mHttpState = new HttpState();
		mHttpBundle = args;
	}

	public abstract void process() ;

	public abstract int getMethod() ;

    public void setTimeout(int connectionTimeout, int soTimeout) {
    	mConnectionTimeout = connectionTimeout;
    	mSOTimeout = soTimeout;
    }

	public abstract void close() ;

	/** returns the transaction state of this <code>Transaction</code> object */
	@Override
	public HttpState getState() {
		return mHttpState;
	}

	/**
	 * Two transactions are equivalent when they are of the same class.
	 * @param transaction
	 */
	public boolean isEquivalent(HttpTransaction transaction) {
		return this.getClass().equals(transaction.getClass());
	}

	/**
	 * @param client
	 * @return HttpResponse (byte[])
	 * @throws IOException
	 */
	protected byte[] sendPdu(HttpConnection client) throws IOException {
		String url = mHttpBundle.getUrl();
		ensureRouteToHost(url);
		return HttpUtils.httpConnection(mContext, client, HttpUtils.HTTP_POST_METHOD, mHttpBundle, isProxySet());
	}

	/**
	 * @param client
	 * @return HttpResponse (byte[])
	 * @throws IOException
	 */
	protected byte[] getPdu(HttpConnection client) throws IOException {
		String url = mHttpBundle.getUrl();
		ensureRouteToHost(url);
		return HttpUtils.httpConnection(mContext, client, HttpUtils.HTTP_GET_METHOD, mHttpBundle, isProxySet());
	}

	/**
     * Ensure that a path exists to the requested host.
     * @param url The url of the pdu to send.
     * @throws IOException if we are unable to establish
     * a route to host
     */
    private void ensureRouteToHost(String url) throws IOException {
        final boolean justProxy = this.isProxySet();

        if (justProxy) {
        	String proxyAddr = mHttpBundle.getProxyHost();

        	int inetAddr = lookupHost(proxyAddr);

        	if (inetAddr == -1) {
        		throw new IOException("Cannot establish route for " + url + ": Unknown host" );
        	}

        }
        else {
            int inetAddr = -1;

            Uri uri = Uri.parse(url);

            inetAddr = lookupHost(uri.getHost());

            if (inetAddr == -1)
                throw new IOException("Cannot establish route "
                                        + "for " + url + ": Unknown host");
        }
    }

    /**
     * 호스트 이름에 대한 IP 주소를 구한다. <br>
     * @param hostname 호스트 이름
     * @return 주소의 첫 바이트를 최하위 바이트로 하여 int로 묶은 값, 알 수 없는 호스트는 -1
     */
    public static int lookupHost(String hostname) {
        InetAddress inetAddress;

        try {
        	inetAddress = InetAddress.getByName(hostname);
        } catch (UnknownHostException e) {
        	return -1;
        }

        byte[] addrBytes;
        int addr;

        addrBytes = inetAddress.getAddress();
        addr = ( ((int) addrBytes[3] & 0xFF) << 24 ) |
        	   ( ((int) addrBytes[2] & 0xFF) << 16 ) |
        	   ( ((int) addrBytes[1] & 0xFF) <<  8 ) |
        	   ( ((int) addrBytes[0] & 0xFF)       );

        return addr;
    }

	private boolean isProxySet() {
        String proxyAddress = null;

		int proxyPort = 0;

		if (mHttpBundle != null) {
			proxyAddress = mHttpBundle.getProxyHost();
			proxyPort = mHttpBundle.getProxyPort();
		}

		return !((proxyAddress == null) || (proxyPort == 0));
	}
}
