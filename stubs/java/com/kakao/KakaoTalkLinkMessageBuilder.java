package com.kakao;

/**
 * Stand-in for the KakaoLink SDK (not part of this project): builds the message as plain text,
 * one part a line. build() hands the message over and starts the next one empty.
 */
public class KakaoTalkLinkMessageBuilder {
	private final StringBuilder message = new StringBuilder();

	KakaoTalkLinkMessageBuilder() {
	}

	public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
		return addLine("text", text);
	}

	public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) throws KakaoParameterException {
		return addLine("image", src);
	}

	public KakaoTalkLinkMessageBuilder addAppButton(String text, String action) throws KakaoParameterException {
		return addLine("button", text + ": " + action);
	}

	public String build() throws KakaoParameterException {
		if (message.length() == 0) {
			throw new KakaoParameterException("empty message");
		}
		String built = message.toString();
		message.setLength(0);
		return built;
	}

	private KakaoTalkLinkMessageBuilder addLine(String part, String value) throws KakaoParameterException {
		if (value == null || value.length() == 0) {
			throw new KakaoParameterException(part + " is empty");
		}
		if (message.length() > 0) {
			message.append('\n');
		}
		message.append(value);
		return this;
	}
}
