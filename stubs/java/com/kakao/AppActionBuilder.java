package com.kakao;

/**
 * Stand-in for the KakaoLink SDK (not part of this project): the action of an app button, here
 * just its URL.
 */
public class AppActionBuilder {
	private String url;

	public AppActionBuilder setUrl(String url) {
		this.url = url;
		return this;
	}

	public String build() {
		return url;
	}
}
