package kr.co.galrivan.android.toktokcall.common;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The process-wide screen history: activities waiting for a result and the screens to go back to.
 */
public class DataRepository {
	private static DataRepository instance;

	private final ArrayList<Activity> activityList = new ArrayList<Activity>();
	private final ArrayList<ScreenInfo> screenInfoList = new ArrayList<ScreenInfo>();

	public static synchronized DataRepository getInstance() {
		if (instance == null) {
			instance = new DataRepository();
		}
		return instance;
	}

	public ArrayList<Activity> getActivityList() {
		return activityList;
	}

	public ArrayList<ScreenInfo> getScreenInfoList() {
		return screenInfoList;
	}
}
