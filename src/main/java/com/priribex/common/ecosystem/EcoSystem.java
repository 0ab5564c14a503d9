/*
 * Reversible character-shift encoding with a key suffix as a check: setEncode appends the trimmed
 * key and raises each char by (index % 5) + 1, getDecode lowers them again and strips the key only
 * when it matches, and getEcoKey builds a key from the Wi-Fi MAC address.
 */
package com.priribex.common.ecosystem;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EcoSystem {
	public static String setEncode(String strIn, String enKey) {
		String retStr = "";
		strIn += enKey.trim();

		// Example: "ab" with key "k" becomes "abk", shifted by 1, 2 and 3 to "bdn".
		for (int i = 0; i < strIn.length(); i++) {
			retStr += (char) (strIn.charAt(i) + (i % 5) + 1);
		}
		retStr = retStr.trim();
		
		return retStr;
	}
	
	public static String getDecode(String strIn, String deKey) {
		String retStr = "";
		
		for (int i = 0; i < strIn.length(); i++) {
			retStr += (char) (strIn.charAt(i) - (i % 5) - 1);
		}
		
		if( retStr.length() >= deKey.length() ) {
			String tKey = retStr.substring(retStr.length()-deKey.length());
			
			if( tKey.equals( deKey.trim() ) ) {
				retStr = retStr.substring(0, retStr.length()-deKey.length());
			} else {
				retStr = "";
			}
		} else {
			retStr = "";
		}
		retStr = retStr.trim();
		
		return retStr;
	}
	
	public static String getEcoKey(Context context) {
		WifiManager wfManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wfInfo = wfManager.getConnectionInfo();
		String macAddress = wfInfo.getMacAddress().replace(":", "");
		
		return macAddress + "EXAMPLE-KEY-PLACEHOLDER";
	}
}
