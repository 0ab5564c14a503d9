/*
 * Checks the CountryNumber singleton in both directions. A number with + and separators gives a
 * lower-case country code, and an upper-case code gives its calling number. A calling code shared
 * by several countries lists its main country first, and unknown input gives an empty list or an
 * empty string.
 */
package kr.co.galrivan.android.toktokcall.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class CountryNumberTest {
	private final CountryNumber countryNumber = CountryNumber.getInstance();

	@Test
	public void numberGivesItsCountry() {
		assertEquals("kr", countryNumber.getCountryCode("+82-10 1234-5678"));
		assertEquals("82", countryNumber.getCountryNumber("KR"));
	}

	@Test
	public void sharedCodeListsItsMainCountryFirst() {
		ArrayList<String> codes = countryNumber.getCountryCodes("1-212-555-0100");
		assertEquals("us", codes.get(0));
		assertTrue(codes.contains("ca"));
	}

	@Test
	public void unknownGivesNothing() {
		assertTrue(countryNumber.getCountryCodes("999 123").isEmpty());
		assertEquals("", countryNumber.getCountryCode("999 123"));
		assertEquals("", countryNumber.getCountryNumber("xx"));
	}
}
