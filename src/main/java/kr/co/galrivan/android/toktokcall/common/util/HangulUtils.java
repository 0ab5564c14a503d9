package kr.co.galrivan.android.toktokcall.common.util;

/**
 * Korean initial-consonant (chosung) helpers for section headers and search.
 */
public class HangulUtils {
	private static final char FIRST_SYLLABLE = '\uAC00';
	private static final char LAST_SYLLABLE = '\uD7A3';
	/** Syllables per initial consonant: 21 vowels times 28 finals. */
	private static final int SYLLABLES_PER_INITIAL = 21 * 28;
	private static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

	/** Each Hangul syllable becomes its initial consonant; other characters stay. */
	public static String getHangulInitialSound(String text) {
		StringBuilder result = new StringBuilder();
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				result.append(initialOf(text.charAt(i)));
			}
		}
		return result.toString();
	}

	/**
	 * The name with its first part that the keyword matches spelled as the keyword, so that
	 * result.indexOf(keyword) >= 0 exactly when it matches; else the name. A keyword character
	 * matches the same character or, when it is an initial consonant, any syllable it begins.
	 */
	public static String getHangulInitialSound(String name, String keyword) {
		if (name == null) return "";
		if (keyword == null) return name;
		for (int start = 0; start + keyword.length() <= name.length(); start++) {
			if (matchesAt(name, start, keyword)) {
				return name.substring(0, start) + keyword + name.substring(start + keyword.length());
			}
		}
		return name;
	}

	private static boolean matchesAt(String name, int start, String keyword) {
		for (int i = 0; i < keyword.length(); i++) {
			char k = keyword.charAt(i);
			char n = name.charAt(start + i);
			if (k != n && initialOf(n) != k) return false;
		}
		return true;
	}

	private static char initialOf(char c) {
		if (c < FIRST_SYLLABLE || c > LAST_SYLLABLE) return c;
		return INITIALS.charAt((c - FIRST_SYLLABLE) / SYLLABLES_PER_INITIAL);
	}
}
