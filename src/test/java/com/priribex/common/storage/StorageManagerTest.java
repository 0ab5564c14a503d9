/*
 * Tests StorageManager's callback read from a given directory and its piped write and read on a
 * store it creates under the data directory. The callback read delivers name, bytes, a result code
 * and the full path through the main looper, so the test idles it before asserting. The piped
 * tests hand the manager one end of a pipe and feed or drain the other from the test thread, so
 * the copy must not block the caller.
 */
package com.priribex.common.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final byte[] data = "stored bytes".getBytes(StandardCharsets.UTF_8);
	private final File dataDir = new File(context.getFilesDir(), "data");

	@Test
	public void readCallsBackWithTheFileAndSkipsAMissingOne() throws Exception {
		File dir = context.getCacheDir();
		Files.write(new File(dir, "a.dat").toPath(), data);
		List<Object[]> loads = new ArrayList<Object[]>();
		StorageManager storage = new StorageManager(context,
				(name, bytes, code, path) -> loads.add(new Object[] {name, bytes, code, path}));

		// The directory is passed with a trailing slash and the name apart; the reported path is
		// the two joined.
		storage.read(dir.getPath() + "/", "a.dat");
		storage.read(dir.getPath() + "/", "missing.dat");
		shadowOf(Looper.getMainLooper()).idle();

		// A missing file produces no callback at all rather than a failure code.
		assertEquals(1, loads.size());
		assertEquals("a.dat", loads.get(0)[0]);
		assertArrayEquals(data, (byte[]) loads.get(0)[1]);
		assertEquals(StorageManager.LOAD_SUCESS, loads.get(0)[2]);
		assertEquals(dir.getPath() + "/a.dat", loads.get(0)[3]);
	}

	private StorageManager storage() {
		// A data directory of "/data" would send the store to the host's /sdcard: point it at a temporary one.
		File original = ReflectionHelpers.getStaticField(Environment.class, "DIR_ANDROID_DATA");
		ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDir);
		// StatFs reports no free blocks for unregistered paths, so the real data directory is
		// given free space before the constructor runs.
		ShadowStatFs.registerStats(original, 1000, 1000, 1000);
		try {
			return new StorageManager(context, "main", "sub");
		} finally {
			// Restored in finally so later tests see the real data directory even when the
			// constructor throws.
			ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", original);
		}
	}

	@Test
	public void pipedWriteStoresTheStreamAndPipedReadSendsItBack() throws Exception {
		StorageManager storage = storage();
		String dir = dataDir.getPath() + "/.contentstore/main/sub/";
		File file = new File(dir, "p.dat");

		PipedInputStream in = new PipedInputStream();
		PipedOutputStream out = new PipedOutputStream(in);
		// The last argument is the byte count the test then writes into the pipe.
		storage.write("p.dat", 4, in, data.length);
		out.write(data);
		out.close();
		// Polls up to five seconds for the background copy to reach full length before comparing
		// contents.
		for (int i = 0; i < 250 && file.length() < data.length; i++) {
			Thread.sleep(20);
		}
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));

		PipedOutputStream back = new PipedOutputStream();
		PipedInputStream reader = new PipedInputStream(back);
		storage.read(dir, "p.dat", 5, back);
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		// transferTo returns only once the writing side closes the pipe, so the read must close it
		// when done.
		reader.transferTo(received);
		assertArrayEquals(data, received.toByteArray());
	}

	@Test
	public void pipedWriteToAFileThatCannotBeCreatedFailsTheSender() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			PipedInputStream in = new PipedInputStream();
			PipedOutputStream out = new PipedOutputStream(in);
			// The missing subdirectory means the file cannot be opened, so the receiving side must
			// close and make the sender fail.
			storage().write("missing/p.dat", 4, in, 4096);
			// More than the pipe holds, so the sender waits on the receiver.
			assertThrows(IOException.class, () -> out.write(new byte[4096]));
			// No uncaught exception may escape the manager's thread; the failure must show only as
			// the sender's IOException.
			assertEquals(Collections.emptyList(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}
}
