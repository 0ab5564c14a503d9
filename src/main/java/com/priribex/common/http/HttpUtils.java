/*
 * Sends one HTTP request through a client obtained from createHttpConnect and returns the response
 * body as bytes, plus two standalone helpers that format the Wi-Fi IPv4 address and form-encode a
 * string. httpConnection takes the URL, user agent, auth key, optional body and proxy from an
 * HttpBundle, builds a GET or POST, attaches the client's parameters and fixed headers, and reads
 * the entity whether it is chunked or sized. The client is closed in a finally block at the end of
 * each call, so a client serves a single request. Failures inside the request are logged and
 * rethrown as IOException by handleHttpConnectionException.
 */
package com.priribex.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.priribex.common.utility.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.EofSensorInputStream;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;

public class HttpUtils {

    /**
     * These are the values accepted for the method argument of httpConnection; any other value
     * makes it log and return null.
     */
    public static final int HTTP_POST_METHOD = 1;
    public static final int HTTP_GET_METHOD = 2;

    private static final String TAG = "HttpUtils";
    private static final boolean DEBUG = false;
    private static final boolean LOCAL_LOGV = false;
    private HttpUtils() {
    }

    public static String DEFAULT_USER_AGENT = "";
    public static String DEFAULT_AUTHKEY = "";

	/**
	 * Sent as the Accept header of every request built by httpConnection; because it is not final,
	 * a change affects all later requests.
	 */
	public static String ACCEPT = "*/*";

    /**
     * The url, client, userAgent and authkey checks run before the try block, so a null among them
     * surfaces directly as IllegalArgumentException rather than being wrapped as IOException.
     * Returns null for an unknown method, for a chunked body whose content is not an
     * EofSensorInputStream, and for a non-chunked body whose Content-Length is zero or unknown
     * (-1).
     */
    protected static byte[] httpConnection(Context context, HttpConnection client, int method, HttpBundle httpBundle, boolean useProxy)
            throws IOException {
        HttpRequest request = null;
        HttpEntity entity = null;
        byte[] body = null;
        String url = httpBundle.getUrl();
        String userAgent = httpBundle.getUserAgent();
        String authkey = httpBundle.getAuthkey();

        if (url == null) {
            throw new IllegalArgumentException("URL must not be null.");
        }

        if (client == null) {
            throw new IllegalArgumentException("Client must not be null.");
        }

        if (userAgent == null) {
            throw new IllegalArgumentException("userAgent must not be null.");
        }

        if (authkey == null) {
            throw new IllegalArgumentException("authkey must not be null.");
        }

        HttpParams params = null;

        try {
            URI hostUrl = new URI(url);
            // Host, port and scheme come from the parsed URL; URI.getPort gives -1 when the URL
            // names no port, and that -1 is passed on unchanged.
            HttpHost target = new HttpHost(hostUrl.getHost(), hostUrl.getPort(), hostUrl.getScheme());

            switch (method) {
            case HTTP_POST_METHOD:
				// POST sends the raw PDU bytes as the body, labelled as JSON by the Content-Type
				// header added below.
				ByteArrayEntity tmpByteArrayEntity = new ByteArrayEntity(httpBundle.getPdu());
                HttpPost post = new HttpPost(url);
				post.setEntity(tmpByteArrayEntity);
                request = post;
                break;
            case HTTP_GET_METHOD:
                request = new HttpGet(url);
                break;
            default:
                LogUtils.d(TAG, "Unknown HTTP method: " + method +
                        ". Must be one of POST[" + HTTP_POST_METHOD +
                        "] or GET[" + HTTP_GET_METHOD + "].");
                // The finally block below still runs, so the client is closed even on this early
                // return.
                return null;
            }
            params = client.getParams();
            if (useProxy) {
                HttpHost proxy = new HttpHost(httpBundle.getProxyHost(), httpBundle.getProxyPort());
                // The proxy is set on the client's parameter object, which request.setParams then
                // hands to this request.
                ConnRouteParams.setDefaultProxy(params, proxy);
            }

            request.setParams(params);
            request.addHeader("Content-Type", "application/json; charset=utf-8");
			request.addHeader("User-agent", userAgent);
			request.addHeader("Accept", ACCEPT);
            request.addHeader("X-Cookie", authkey);
            // This header asks the server to drop the connection after the response, matching the
            // client being closed when this call ends.
            request.addHeader("Connection", "close");

            HttpResponse response = null;
            StatusLine status = null;
            response = client.execute(target, request);

            status = response.getStatusLine();

            // Any status other than 200, including other 2xx codes such as 204, counts as failure;
            // this IOException is caught by the generic catch below and rethrown with the same
            // reason phrase.
            if (status.getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException("HTTP error: " + status.getReasonPhrase());
            }
            entity = response.getEntity();



            if (entity != null) {
                try {
                    if (entity.isChunked()) {
                        LogUtils.d( TAG,"HTTP Chunked !!!");

                        // Chunked responses are only read when the content is an EofSensorInputStream
                        InputStream response_is = entity.getContent();
                        if (response_is != null && response_is instanceof EofSensorInputStream) {
                            EofSensorInputStream eofWatcherStream = (EofSensorInputStream) response_is;

                            {
                                ByteArrayOutputStream responseStream = new ByteArrayOutputStream();

                                try {
                                    int numBytes = -1;
                                    // Reads in blocks of up to 10000 bytes; each block of numBytes
                                    // bytes is copied and appended, so 25000 bytes arrive as
                                    // 10000, 10000 and 5000.
                                    byte[] readDataTmp = new byte[10000];
                                    ByteArrayBuffer tmpBuf = null;

                                    while ((numBytes = eofWatcherStream.read(readDataTmp)) != -1) {
                                        tmpBuf = new ByteArrayBuffer(numBytes);
                                        tmpBuf.append(readDataTmp, 0, numBytes);
                                        responseStream.write(tmpBuf.toByteArray());
                                    }
                                    body = responseStream.toByteArray().clone();

                                } catch (Exception e) {
                                    // A read error here is only logged, so the call returns
                                    // whatever body holds, which is null if the loop had not
                                    // finished.
                                    LogUtils.d(TAG,"Exception :: " + e.toString());
                                } finally {
                                    try {
                                        responseStream.close();
                                        eofWatcherStream.close();
                                        if (response_is != null) {
                                            response_is.close();
                                        }
                                    } catch (IOException e) {
                                        LogUtils.d(TAG,"Error closing input stream: " + e.getMessage());
                                    }
                                }
                            }
                        }

                        response_is = null;
                    } else {
                        LogUtils.d("Transaction","HTTP Not Chunked !!!");
                        // Not chunked: read exactly Content-Length bytes
                        if (entity.getContentLength() > 0) {
                            // The array is sized from Content-Length, so 512 gives a 512-byte
                            // array that readFully must fill; if the stream ends early, readFully
                            // throws EOFException, which the outer catch rethrows as IOException.
                            body = new byte[(int) entity.getContentLength()];
                            DataInputStream dis = new DataInputStream(entity.getContent());
                            try {
                                dis.readFully(body);
                            } finally {
                                try {
                                    dis.close();
                                } catch (IOException e) {
                                    LogUtils.d(TAG,"Error closing input stream: " + e.getMessage());
                                }
                            }
                        }
                    }
                } finally {
                    if (entity != null) {
                        // consumeContent releases the rest of the entity whether or not reading
                        // succeeded.
                        entity.consumeContent();
                    }
                }
            }

        } catch (URISyntaxException e) {
            handleHttpConnectionException(e);
        } catch (IllegalStateException e) {
            handleHttpConnectionException(e);
        } catch (IllegalArgumentException e) {
            handleHttpConnectionException(e);
        } catch (SSLException e) {
            handleHttpConnectionException(e);
        } catch (SocketException e) {
            handleHttpConnectionException(e);
        } catch (Exception e) {
            // Every exception from the try block, including the IOException for a bad status, ends
            // in handleHttpConnectionException, which always throws.
            handleHttpConnectionException(e);
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return body;
    }

    /**
     * Logs the exception message and throws a new IOException carrying it, using a fixed text when
     * the message is null; the original exception is not attached as the cause.
     */
    private static void handleHttpConnectionException(Exception exception)
            throws IOException {
        // Inner exception should be logged to make life easier.
        String error = "handleHttpConnectionException";

        if (exception.getMessage() != null) {
            error = exception.getMessage();
        }

        LogUtils.d(TAG, error);

        throw new IOException(error);
    }

    /**
     * Sets the UTF-8 content charset on the client's parameters, which httpConnection later
     * attaches to each request.
     */
    public static HttpConnection createHttpConnect(int nConnectionTimeout, int nSOTimeout) {
        HttpConnection client;
        client = HttpConnection.newInstance(nConnectionTimeout, nSOTimeout);
        HttpProtocolParams.setContentCharset(client.getParams(), "UTF-8");
        return client;
    }

    public static String getNetworkConnectedIP(Context context) {
        StringBuffer buuffer = new StringBuffer();
        ConnectivityManager cMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager mWifiManager;
        WifiInfo mWifiInfo;

        if (cMgr != null) {
            NetworkInfo ni = cMgr.getActiveNetworkInfo();
            if (ni != null) {
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    mWifiInfo = mWifiManager.getConnectionInfo();
                    int ipAddress = mWifiInfo.getIpAddress();
                    putAddress(buuffer, ipAddress);
                } else {
                    putAddress(buuffer, 0);
                }
            }

        } else {
            putAddress(buuffer, 0);
        }

        return buuffer.toString();
    }

    private static void putAddress(StringBuffer buf, int addr) {
        buf.append(addr & 0xff).append('.').
                append((addr >>>= 8) & 0xff).append('.').
                append((addr >>>= 8) & 0xff).append('.').
                append((addr >>>= 8) & 0xff);
    }

    /**
     * Form-encodes each UTF-16 char: letters, digits and . - * _ stay as they are, a space becomes
     * +, and anything else becomes % plus the lowercase hex of the char value itself rather than
     * its UTF-8 bytes, so 'é' gives %e9. Returns null for null input.
     */
    public static String URLEncoder(String strSource) {
        if (strSource == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer(strSource.length() * 3);

        char c;

        try {
            for (int i = 0; i < strSource.length(); i++) {
                c = strSource.charAt(i);

                if (((c >= 'a') && (c <= 'z')) ||
                        ((c >= 'A') && (c <= 'Z')) ||
                        ((c >= '0') && (c <= '9')) ||
                        (c == '.') || (c == '-') || (c == '*') || (c == '_')) {
                    sb.append(c);
                } else if (c == ' ') {
                    sb.append('+');
                } else {
                    sb.append('%');

                    // Pads single-digit hex values to two digits, so '\n' (0x0A) becomes "%0a"
                    // instead of "%a".
                    if (c <= 0xf) {
                        sb.append('0');
                    }

                    sb.append(Integer.toHexString(c));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return new String(sb.toString());
    }
}
