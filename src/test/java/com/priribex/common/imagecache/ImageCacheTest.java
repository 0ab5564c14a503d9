/*
 * Tests ImageCache against a local HttpServer that serves one 8 by 6 PNG, counting hits and
 * recording each request URI as received. Results reach the test through the load callback,
 * delivered on the main looper, so awaitResult idles that looper between short sleeps until one
 * arrives. The tests cover a download followed by a cache hit, the URI the server sees for a
 * space, an escape and a query, the failure codes for an empty and an oversized body, and the
 * clean-up and remove-all calls.
 */
package com.priribex.common.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
	/**
	 * Filled only while the main looper is idled on the test thread; the server's handler thread
	 * writes to requests instead, hence its copy-on-write list.
	 */
	private final List<Object[]> results = new ArrayList<Object[]>();
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private final AtomicInteger hits = new AtomicInteger();
	private HttpServer server;
	private String origin;
	private ImageCache cache;

	@Before
	public void start() throws Exception {
		// Android's clock under Robolectric starts in 1970; the cache names its date directories by it.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Records the request as sent; /empty answers no bytes, /big one more than the size limit.
			hits.incrementAndGet();
			requests.add(exchange.getRequestURI().toString());
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/empty") ? new byte[0]
					: path.equals("/big") ? new byte[ImageCache.DOWNLOAD_MAX_FILE_SIZE + 1] : png.toByteArray();
			// HttpServer treats length -1 as no body and 0 as chunked, so /empty must use -1 to
			// send nothing.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		origin = "http://127.0.0.1:" + server.getAddress().getPort();
		cache = new ImageCache(RuntimeEnvironment.getApplication(), "test",
				(ImageCache.OnImageCacheLoad) (u, bitmap, code, path) -> results.add(new Object[] {code, bitmap, path}));
	}

	@After
	public void stop() {
		cache.close();
		server.stop(0);
	}

	private Object[] awaitResult() throws InterruptedException {
		// At most 500 rounds of 20 ms, about ten seconds; if nothing arrives, remove(0) throws and
		// fails the test.
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return results.remove(0);
	}

	@Test
	public void downloadsOnceThenServesFromTheCache() throws Exception {
		String url = origin + "/img/photo 1.png";
		// start answers false when the image still has to be fetched and true when it is already
		// cached, as the second call shows.
		assertFalse(cache.start(url));
		Object[] downloaded = awaitResult();
		assertEquals(ImageCache.IMAGE_DOWNLOADED, downloaded[0]);
		assertEquals(8, ((Bitmap) downloaded[1]).getWidth());
		assertTrue(new File((String) downloaded[2]).exists());
		assertTrue(cache.isDownloaded(url));

		assertTrue(cache.start(url));
		Object[] cached = awaitResult();
		assertEquals(ImageCache.IMAGE_DOWNLOADED, cached[0]);
		assertEquals(downloaded[2], cached[2]);
		// One hit over both starts shows the second result was read from disk, not downloaded
		// again.
		assertEquals(1, hits.get());
		assertEquals(6, cache.getCachedImage(url).getHeight());

		// Clean-up removes date directories older than the given days; remove-all empties the category.
		File old = new File(Environment.getExternalStorageDirectory(), ".examplevendor/cache/test/20000101");
		assertTrue(old.mkdirs());
		// The directory named for a long-past day is older than 20 days and goes, while today's
		// directory holding the image stays.
		cache.imageFilesCleanup(20);
		assertFalse(old.exists());
		assertTrue(cache.isDownloaded(url));
		cache.imageAllRemove();
		assertFalse(cache.isDownloaded(url));
	}

	@Test
	public void theServerGetsThePathAndQueryAsGiven() throws Exception {
		cache.start(origin + "/img/photo 1.png");
		assertEquals(ImageCache.IMAGE_DOWNLOADED, awaitResult()[0]);
		cache.start(origin + "/img/a%2Bb.png?w=8&h=6");
		assertEquals(ImageCache.IMAGE_DOWNLOADED, awaitResult()[0]);
		// The space arrives percent-encoded while the already escaped %2B and the query arrive
		// unchanged, so the cache must neither decode nor re-encode them.
		assertEquals(Arrays.asList("/img/photo%201.png", "/img/a%2Bb.png?w=8&h=6"), requests);
	}

	@Test
	public void aFailedDownloadReportsOnce() throws Exception {
		cache.start(origin + "/empty");
		assertEquals(ImageCache.IMAGE_DOWNLOADED_FAIL, awaitResult()[0]);
		cache.start(origin + "/big");
		assertEquals(ImageCache.IMAGE_MAXFILESIZE_OVER, awaitResult()[0]);
		// The wait and extra idle let any late second report arrive; none may, so each failure is
		// reported exactly once.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, results.size());
	}
}
