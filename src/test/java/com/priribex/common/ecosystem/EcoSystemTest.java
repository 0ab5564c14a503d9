/*
 * Checks that text encoded with the key EcoSystem derives for the running application is changed,
 * decodes back with that key, and decodes to an empty string under any other key rather than to
 * the text.
 */
package com.priribex.common.ecosystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EcoSystemTest {

	@Test
	public void encodedTextDecodesWithTheDeviceKeyOnly() {
		String key = EcoSystem.getEcoKey(RuntimeEnvironment.getApplication());
		String encoded = EcoSystem.setEncode("01012345678", key);
		assertNotEquals("01012345678", encoded);
		assertEquals("01012345678", EcoSystem.getDecode(encoded, key));
		assertEquals("", EcoSystem.getDecode(encoded, "other-key"));
	}
}
