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
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
	private final List<Object[]> results = new ArrayList<Object[]>();

	private Object[] awaitResult() throws InterruptedException {
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return results.remove(0);
	}

	@Test
	public void downloadsOnceThenServesFromTheCache() throws Exception {
		// Android's clock under Robolectric starts in 1970; the cache names its date directories by it.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
		AtomicInteger hits = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/photo 1.png";
		ImageCache cache = new ImageCache(RuntimeEnvironment.getApplication(), "test",
				(ImageCache.OnImageCacheLoad) (u, bitmap, code, path) -> results.add(new Object[] {code, bitmap, path}));
		try {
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
			assertEquals(1, hits.get());
			assertEquals(6, cache.getCachedImage(url).getHeight());

			// Clean-up removes date directories older than the given days; remove-all empties the category.
			File old = new File(Environment.getExternalStorageDirectory(), ".examplevendor/cache/test/20000101");
			assertTrue(old.mkdirs());
			cache.imageFilesCleanup(20);
			assertFalse(old.exists());
			assertTrue(cache.isDownloaded(url));
			cache.imageAllRemove();
			assertFalse(cache.isDownloaded(url));
		} finally {
			cache.close();
			server.stop(0);
		}
	}
}
