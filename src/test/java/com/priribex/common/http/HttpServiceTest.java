/*
 * Drives HttpService against a local HttpServer that echoes each request back, so the test can
 * check what the service actually sent. Each request puts the URL, method, user agent, auth key
 * and body in a bundle, starts a fresh service, and waits up to ten seconds for the listener's
 * single answer. Other tests change Robolectric's shadow network state to check the failure code
 * without a network, that one service survives a failed start, and the wifi and mobile checks.
 */
package com.priribex.common.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Listener answers are queued from the service's side and polled by the test thread; four
	 * slots cover the most one test has pending.
	 */
	private final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<Object[]>(4);
	private HttpServer server;
	private String url;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URL, so
		// no fixed port must be free.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Answers with the method, the two headers and the request body.
			byte[] sent = exchange.getRequestBody().readAllBytes();
			// The echo is method, User-agent, X-Cookie and body joined by spaces; the GET
			// expectation "GET agent key1 " shows the auth key travels as X-Cookie and an absent
			// body leaves a trailing space.
			byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("User-agent")
					+ " " + exchange.getRequestHeaders().getFirst("X-Cookie") + " " + new String(sent, StandardCharsets.UTF_8))
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private Bundle bundle(int method, String userAgent, String authKey, byte[] pdu) {
		Bundle bundle = new Bundle();
		bundle.putString(HttpBundle.URL, url);
		bundle.putInt(HttpBundle.METHOD, method);
		bundle.putString(HttpBundle.USER_AGENT, userAgent);
		bundle.putString(HttpBundle.AUTH_KEY, authKey);
		bundle.putByteArray(HttpBundle.PDU, pdu);
		return bundle;
	}

	private Object[] request(int method, String userAgent, String authKey, byte[] pdu) throws Exception {
		HttpService service = new HttpService(context);
		// The listener's (state, code, data) is stored as {state, data, code}, so index 1 is the
		// body bytes and index 2 the code.
		service.setListener((state, code, data) -> answers.add(new Object[] {state, data, code}));
		service.start(bundle(method, userAgent, authKey, pdu));
		// poll gives null after ten seconds, so a service that never answers fails the caller's
		// indexing instead of hanging the test.
		Object[] answer = answers.poll(10, TimeUnit.SECONDS);
		service.stop();
		return answer;
	}

	@Test
	public void getAndPostDeliverTheResponseToTheListener() throws Exception {
		Object[] get = request(HttpUtils.HTTP_GET_METHOD, "agent", "key1", null);
		assertEquals(HttpState.SUCCESS, get[0]);
		assertArrayEquals("GET agent key1 ".getBytes(StandardCharsets.UTF_8), (byte[]) get[1]);
		// Success carries code 0; the no-network test below expects code 1.
		assertEquals(0, get[2]);

		Object[] post = request(HttpUtils.HTTP_POST_METHOD, "agent", "key1", "{\"a\":1}".getBytes(StandardCharsets.UTF_8));
		assertEquals(HttpState.SUCCESS, post[0]);
		assertArrayEquals("POST agent key1 {\"a\":1}".getBytes(StandardCharsets.UTF_8), (byte[]) post[1]);
	}

	@Test
	public void missingUserAgentOrAuthKeyFails() throws Exception {
		assertEquals(HttpState.FAILED, request(HttpUtils.HTTP_GET_METHOD, null, "key1", null)[0]);
		assertEquals(HttpState.FAILED, request(HttpUtils.HTTP_GET_METHOD, "agent", null, null)[0]);
	}

	@Test
	public void noActiveNetworkFailsAtOnce() throws Exception {
		// With no active network the service is expected to fail with code 1 before the echo
		// server is involved.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Object[] answer = request(HttpUtils.HTTP_GET_METHOD, "agent", "key1", null);
		assertEquals(HttpState.FAILED, answer[0]);
		assertEquals(1, answer[2]);
	}

	@Test
	public void aFailedStartLeavesTheServiceWorking() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the default active network can be restored for the later starts on the same
		// service.
		NetworkInfo network = cm.getActiveNetworkInfo();
		HttpService service = new HttpService(context);
		service.setListener((state, code, data) -> answers.add(new Object[] {state, data, code}));
		shadowOf(cm).setActiveNetworkInfo(null);
		// The first start fails for lack of network, the second for a method value of 0, and the
		// third must still succeed, so a failure may not leave the service unusable.
		service.start(bundle(HttpUtils.HTTP_GET_METHOD, "agent", "key1", null));
		assertEquals(HttpState.FAILED, answers.poll(10, TimeUnit.SECONDS)[0]);

		shadowOf(cm).setActiveNetworkInfo(network);
		service.start(bundle(0, "agent", "key1", null));
		assertEquals(HttpState.FAILED, answers.poll(10, TimeUnit.SECONDS)[0]);
		service.start(bundle(HttpUtils.HTTP_GET_METHOD, "agent", "key1", null));
		assertEquals(HttpState.SUCCESS, answers.poll(10, TimeUnit.SECONDS)[0]);
		service.stop();
	}

	@Test
	public void networkChecksFollowTheConnectedNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Starts with wifi connected and mobile disconnected as the active network, then swaps
		// both states and the active network.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

		assertTrue(HttpService.isWifiAvailable(context));
		assertFalse(HttpService.is3GAvailable(context));
		assertEquals("192.168.1.20", HttpUtils.getNetworkConnectedIP(context));

		shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		shadowOf(mobile).setConnectionStatus(NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		assertFalse(HttpService.isWifiAvailable(context));
		assertTrue(HttpService.is3GAvailable(context));
		assertEquals("0.0.0.0", HttpUtils.getNetworkConnectedIP(context));
	}
}
