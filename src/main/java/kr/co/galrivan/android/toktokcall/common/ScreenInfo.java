package kr.co.galrivan.android.toktokcall.common;

/**
 * One entry of the screen history: the screen's class and whether it was finished when left
 * (only a finished screen is reopened on back).
 */
public class ScreenInfo {
	private final Class<?> cls;
	private final boolean isFinish;

	public ScreenInfo(Class<?> cls, boolean isFinish) {
		this.cls = cls;
		this.isFinish = isFinish;
	}

	public Class<?> getCls() {
		return cls;
	}

	public boolean isFinish() {
		return isFinish;
	}
}
