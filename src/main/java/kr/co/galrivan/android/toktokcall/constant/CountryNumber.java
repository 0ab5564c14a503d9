package kr.co.galrivan.android.toktokcall.constant;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Calling codes and countries, from libphonenumber's table. Country codes are lowercase ISO
 * 3166-1 alpha-2.
 */
public class CountryNumber {
	private static CountryNumber instance;
	private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();

	public static synchronized CountryNumber getInstance() {
		if (instance == null) {
			instance = new CountryNumber();
		}
		return instance;
	}

	/**
	 * The countries whose calling code begins the number (anything but digits ignored): longest
	 * code first, a code's main country first; empty when none, as for a national number
	 * beginning with 0.
	 */
	public ArrayList<String> getCountryCodes(String number) {
		ArrayList<String> codes = new ArrayList<String>();
		String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
		for (int len = digits.startsWith("0") ? 0 : Math.min(3, digits.length()); len > 0; len--) {
			for (String region : util.getRegionCodesForCountryCode(Integer.parseInt(digits.substring(0, len)))) {
				if (!PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(region)) {
					codes.add(region.toLowerCase(Locale.US));
				}
			}
		}
		return codes;
	}

	/** The first of getCountryCodes(number), or "". */
	public String getCountryCode(String number) {
		ArrayList<String> codes = getCountryCodes(number);
		return codes.isEmpty() ? "" : codes.get(0);
	}

	/** The calling code of a country (alpha-2, any case), or "" when unknown. */
	public String getCountryNumber(String alpha2) {
		int code = alpha2 == null ? 0 : util.getCountryCodeForRegion(alpha2.toUpperCase(Locale.US));
		return code == 0 ? "" : Integer.toString(code);
	}
}
