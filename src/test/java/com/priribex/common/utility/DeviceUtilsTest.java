/*
 * Tests DeviceUtils' file saves and reads, its stored settings, its parsing of a key:value config
 * file and its serial number lookup. Saves need free space, so tests that expect one to succeed
 * first register StatFs stats for the data and external storage directories; without them saves
 * answer null. Each save answers the path it wrote, which readFile takes back.
 */
package com.priribex.common.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final byte[] data = "note body".getBytes(StandardCharsets.UTF_8);

	@Test
	public void savesFilesAndReadsThemBack() {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);

		String note = DeviceUtils.saveNoteFile(context, "n.txt", data);
		// Notes land in the private directory that getDir returns for "note".
		assertEquals(new File(context.getDir("note", Context.MODE_PRIVATE), "n.txt").getPath(), note);
		assertArrayEquals(data, DeviceUtils.readFile(context, note));
		assertArrayEquals(data, DeviceUtils.readFile(context, DeviceUtils.saveImageCacheFile(context, "i.png", data)));
		String temp = DeviceUtils.saveTempNoteFile(context, "t.txt", data);
		// Temp notes go to an ssp_temp folder directly under external storage.
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/ssp_temp/t.txt", temp);
		assertArrayEquals(data, DeviceUtils.readFile(context, temp));

		String attached = Environment.getExternalStorageDirectory().getPath() + "/att/a/n.txt";
		// The att/a folders don't exist yet, so saveAttachedFile must create the parents before
		// copying from the file URI.
		assertTrue(DeviceUtils.saveAttachedFile(context, Uri.fromFile(new File(note)), attached));
		assertArrayEquals(data, DeviceUtils.readFile(context, attached));
		// readFile answers null for a file that does not exist.
		assertNull(DeviceUtils.readFile(context, attached + ".missing"));
	}

	@Test
	public void savesNothingWithoutFreeSpace() {
		// StatFs reports no free blocks while no stats are registered.
		assertNull(DeviceUtils.saveNoteFile(context, "n.txt", data));
		assertNull(DeviceUtils.saveTempNoteFile(context, "t.txt", data));
	}

	@Test
	public void savesNothingWhenTheFileCannotBeOpened() {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);

		// The named folders don't exist, and the temp folder's own mkdir makes only the last level.
		assertNull(DeviceUtils.saveNoteFile(context, "missing/n.txt", data));
		assertNull(DeviceUtils.saveImageCacheFile(context, "missing/i.png", data));
		assertNull(DeviceUtils.saveTempNoteFile(context, "missing/x/t.txt", data));
	}

	@Test
	public void settingsKeepTheLatestValue() {
		// Each setter overwrites the stored value, so the getter returns the second one.
		DeviceUtils.setServerUrl(context, "http://127.0.0.1:8080/a");
		assertEquals("http://127.0.0.1:8080/a", DeviceUtils.getServerUrl(context));
		DeviceUtils.setServerUrl(context, "http://127.0.0.1:8080/b");
		assertEquals("http://127.0.0.1:8080/b", DeviceUtils.getServerUrl(context));

		DeviceUtils.setPushID(context, "token-1");
		assertEquals("token-1", DeviceUtils.getPushID(context));
		DeviceUtils.setPushID(context, "token-2");
		assertEquals("token-2", DeviceUtils.getPushID(context));
	}

	@Test
	public void parsesTheConfigFile() throws Exception {
		File config = new File(context.getFilesDir(), "config.txt");
		// The first gw line, http, is expected from getHttpConnnectionInfo and the second, https,
		// from getHttpsConnnectionInfo.
		Files.write(config.toPath(), ("gw:http://127.0.0.1:8080\ngw:https://127.0.0.1:8443\npush_ip:127.0.0.2\n"
				+ "push_port:5222\nstun_ip:127.0.0.3\nstun_port:3478\n").getBytes(StandardCharsets.UTF_8));
		String path = config.getPath();

		assertEquals("http://127.0.0.1:8080", DeviceUtils.getHttpConnnectionInfo(path));
		assertEquals("https://127.0.0.1:8443", DeviceUtils.getHttpsConnnectionInfo(path));
		assertEquals("127.0.0.2", DeviceUtils.getPushIpInfo(path));
		// Ports come back as ints, not strings.
		assertEquals(5222, DeviceUtils.getPushPortInfo(path));
		assertEquals("127.0.0.3", DeviceUtils.getStunIpInfo(path));
		assertEquals(3478, DeviceUtils.getStunPortInfo(path));

		assertNull(DeviceUtils.getHttpConnnectionInfo(path + ".missing"));
		// A missing config file gives null for the string lookups and -1 for the ports.
		assertEquals(-1, DeviceUtils.getPushPortInfo(path + ".missing"));
	}

	@Test
	public void serialNumberComesFromInfoSerialOnModelItpS100wd() throws Exception {
		// With ro.serialno empty and this model set, the serial is expected to equal the host's
		// /etc/machine-id trimmed, so the test fails on a host without that file.
		ShadowSystemProperties.override("ro.serialno", "");
		ShadowBuild.setModel("ITP-S100WD");
		String machineId = new String(Files.readAllBytes(Paths.get("/etc/machine-id")), StandardCharsets.UTF_8).trim();

		assertEquals(machineId, DeviceUtils.getSerialNumber());
	}
}
