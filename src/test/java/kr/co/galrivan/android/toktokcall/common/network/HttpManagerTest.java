/*
 * Runs HttpManager against a JDK HttpServer that is started before each test on a free local port
 * and stopped after it. The toktok.server system property is set to the server's origin and then
 * cleared. The handler records each request's method, URI and decoded form fields in lastRequest,
 * and answers with whatever status and reply the test set beforehand. The tests check the path
 * prefix each post method adds, how cmd is filled in, a null result on HTTP 500, and a rate file
 * written into the database folder.
 */
package kr.co.galrivan.android.toktokcall.common.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.TreeSet;

import kr.co.galrivan.android.toktokcall.constant.CommonConstant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final HttpManager http = HttpManager.getInstance();
	private HttpServer server;
	private int status = 200;
	private byte[] reply;
	private String lastRequest;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress for the
		// property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Remembers the request line and its form fields, sorted; answers status and reply.
			TreeSet<String> fields = new TreeSet<String>();
			// The body is split on & before decoding, so an encoded & stays inside its value:
			// msg=안녕 a&b=c arrives as one field.
			for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				fields.add(URLDecoder.decode(field, "UTF-8"));
			}
			lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + fields;
			// Every test sets reply before it makes a request, because the handler reads
			// reply.length here.
			exchange.sendResponseHeaders(status, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		System.setProperty("toktok.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		System.clearProperty("toktok.server");
		server.stop(0);
	}

	@Test
	public void postSendsTheFormWithCmdToTheOriginSet() throws Exception {
		reply = "{\"returnCode\":1,\"O_CODE\":\"0\"}".getBytes(StandardCharsets.UTF_8);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("msg", "안녕 a&b=c");
		JSONObject answer = http.getPostRequestForSms(context, "/api.php", "smsSend", params);
		assertEquals("0", answer.getString("O_CODE"));
		// getPostRequestForSms adds the /APP_SMS prefix and sends its third argument as cmd. The
		// TreeSet sorts the fields, so cmd prints first.
		assertEquals("POST /APP_SMS/api.php [cmd=smsSend, msg=안녕 a&b=c]", lastRequest);

		// A cmd already in params wins over the third argument, so the recorded cmd is
		// checkVersion rather than P_APP_TOKTOK_PRELOADING.
		params.put("cmd", "checkVersion");
		http.getPostRequest(context, "/api.php", "P_APP_TOKTOK_PRELOADING", params);
		assertEquals("POST /APP_COMMON_TOKTOK/api.php [cmd=checkVersion, msg=안녕 a&b=c]", lastRequest);
	}

	@Test
	public void serverErrorGivesNull() {
		status = 500;
		reply = "{\"returnCode\":1}".getBytes(StandardCharsets.UTF_8);
		assertNull(http.getPostRequest(context, "/api.php", "getNoticeList", null));
	}

	@Test
	public void rateFileIsDownloadedToTheRateDbPath() throws Exception {
		String packDir = CommonConstant.PACK_dir;
		File dir = new File(Files.createTempDirectory("rate").toFile(), "databases");
		// PACK_dir is a static shared with the app, so it is pointed at a temp folder and restored
		// in finally. The databases subfolder does not exist yet, so the download has to create
		// it.
		CommonConstant.PACK_dir = dir.getPath() + "/";
		try {
			reply = new byte[] {'S', 'Q', 'L', 0, 1, 2};
			// Only the path of the given URL reaches the local server; as the recorded GET shows,
			// host rate.example and port 7945 are not used.
			assertTrue(http.getRequestRateFile(context, "http://rate.example:7945/RATE_DB/TT/3/dbfile.sqlite"));
			assertEquals("GET /RATE_DB/TT/3/dbfile.sqlite []", lastRequest);
			assertArrayEquals(reply, Files.readAllBytes(new File(dir, CommonConstant.DB_name).toPath()));
			// No DB_name.download file may be left behind once the download has succeeded.
			assertFalse(new File(dir, CommonConstant.DB_name + ".download").exists());
		} finally {
			CommonConstant.PACK_dir = packDir;
		}
	}
}
