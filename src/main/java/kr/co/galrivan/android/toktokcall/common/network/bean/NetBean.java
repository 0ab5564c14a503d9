/*
 * Plain holder for the outcome of one network call: a parsed JSON object or array, a numeric
 * state, a success flag, a region string and a timeout marker.
 */
package kr.co.galrivan.android.toktokcall.common.network.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description : Network about bean
 */

public class NetBean {
    public int NetworkState;
    public JSONObject JsonObject;
    public JSONArray JsonArray;
    public boolean state;
    public String SelectedRegion;
    public boolean IsTimeOutException = false;
}
