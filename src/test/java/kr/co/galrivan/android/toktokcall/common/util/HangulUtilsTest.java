/*
 * Checks that HangulUtils turns Hangul syllables into their initial consonants and keeps other
 * characters. Its two-argument form must let a keyword made of initials, syllables or a mix of
 * both be found.
 */
package kr.co.galrivan.android.toktokcall.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HangulUtilsTest {
	private static boolean finds(String name, String keyword) {
		return HangulUtils.getHangulInitialSound(name, keyword).indexOf(keyword) >= 0;
	}

	@Test
	public void syllablesBecomeInitials() {
		assertEquals("ㄷㅎㅁㄱ (Korea)", HangulUtils.getHangulInitialSound("대한민국 (Korea)"));
	}

	@Test
	public void searchMatchesInitialsSyllablesAndMixes() {
		assertTrue(finds("대한민국", "ㅁㄱ"));
		assertTrue(finds("대한민국", "대한"));
		assertTrue(finds("대한민국", "대ㅎ"));
		assertTrue(finds("Korea", "ore"));
		// ㄷ and ㅁ are not adjacent, because ㅎ lies between them, so there is no match.
		assertFalse(finds("대한민국", "ㄷㅁ"));
	}
}
