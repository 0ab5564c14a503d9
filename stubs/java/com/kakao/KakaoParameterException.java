package com.kakao;

/**
 * Stand-in for the KakaoLink SDK (not part of this project): a message part is missing.
 */
public class KakaoParameterException extends Exception {
	public KakaoParameterException(String message) {
		super(message);
	}
}
