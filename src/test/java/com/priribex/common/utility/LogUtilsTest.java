/*
 * Checks that LogUtils only writes debug output once LOG_D is set and error output once LOG is
 * set, with an empty tag replaced by LogUtils.TAG, reading what was written back through
 * Robolectric's ShadowLog.
 */
package com.priribex.common.utility;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

	@After
	public void resetFlags() {
		// The flags are static and outlive the test, so they go back to off for any later test in
		// the same JVM.
		LogUtils.LOG = false;
		LogUtils.LOG_D = false;
	}

	@Test
	public void eachFlagSwitchesItsLevelAndLogSwitchesAll() {
		LogUtils.d("T", "off");
		LogUtils.LOG_D = true;
		LogUtils.d("", "debug");
		// LOG_D alone does not enable error output, so this call must leave nothing under "T".
		LogUtils.e("T", "error off");
		LogUtils.LOG = true;
		LogUtils.e("T", "error");

		// An empty tag logs under LogUtils.TAG.
		assertEquals(1, ShadowLog.getLogsForTag(LogUtils.TAG).size());
		assertEquals("debug", ShadowLog.getLogsForTag(LogUtils.TAG).get(0).msg);
		assertEquals(1, ShadowLog.getLogsForTag("T").size());
		// Only the later call reaches "T", at error level.
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("T").get(0).type);
		assertEquals("error", ShadowLog.getLogsForTag("T").get(0).msg);
	}
}
