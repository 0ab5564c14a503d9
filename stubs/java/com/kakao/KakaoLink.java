package com.kakao;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the KakaoLink SDK (not part of this project): sends the built message to
 * KakaoTalk (package com.kakao.talk) as plain text through an ACTION_SEND intent.
 */
public class KakaoLink {
	private static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

	public static KakaoLink getKakaoLink(Context context) {
		return new KakaoLink();
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder();
	}

	public void sendMessage(String message, Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(KAKAOTALK_PACKAGE);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
