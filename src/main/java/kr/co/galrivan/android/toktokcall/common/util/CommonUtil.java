/*
 * Static helpers for network results. getBmImg downloads an image from a fixed server path and
 * decodes it into a Bitmap, giving null on any failure. The getSafe overloads put an empty NetBean
 * or JSONObject in place of null. defaultCountrySet builds a fixed placeholder country record.
 */
package kr.co.galrivan.android.toktokcall.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.galrivan.android.toktokcall.common.network.bean.NetBean;

import org.json.JSONObject;

public class CommonUtil {
    public CommonUtil() {

    }

    /**
     * Ignores url and returns null every time.
     */
    public static Bitmap getFaceImg(String url)
    {
        return null;
    }

    /**
     * 설명 : 서버에서 이미지를 받아 Bitmap으로 반환, 실패 시 null
     *
     * */
    public static Bitmap getBmImg(String url)
    {
        Bitmap bmImg = null;
        HttpURLConnection conn = null;
        // An empty url skips the download and returns null. A null url passes this check, because
        // "".equals(null) is false, and is appended as the text null.
        if( !"".equals( url ))
        {
            // url is appended as a relative path after the fixed base, for example "img/a.png"
            // gives base + "img/a.png".
            String f_url = "https://app.service.example/APP_COMMON_TOKTOK/api.php/" + url;

            URL myFileUrl = null;
            try
            {
                // If the URL is malformed, myFileUrl stays null, openConnection below throws, and
                // that exception is swallowed, so the method returns null.
                myFileUrl = new URL(f_url);
            }
            catch (MalformedURLException e)
            {
            }

            try
            {
                conn = (HttpURLConnection)myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image, so bmImg
                // stays null in that case too.
                bmImg = BitmapFactory.decodeStream(is);
            }
            catch (Exception e)
            {
            }
            finally {
                // Runs on success and on failure. conn is null only if the connection was never
                // opened.
                if (conn != null) conn.disconnect();
            }
        }

        return bmImg;
    }
    /**
     * 설명 : 네트워크 결과값이 없더라도 작업을 처리하기 위하여
     *
     * */
    public static NetBean getSafe(NetBean nb)
    {
        // The replacement NetBean has default fields: NetworkState 0, state false,
        // IsTimeOutException false, and the rest null.
        return nb == null ? new NetBean() : nb ;
    }

    /**
     * 설명 : 네트워크 결과값이 없더라도 작업을 처리하기 위하여
     *
     * */
    public static JSONObject getSafe(JSONObject nb)
    {
        return nb == null ? new JSONObject() : nb ;
    }

    public static JSONObject defaultCountrySet(String countryNumber){
        // Each put uses a non-null key and a String value. Any exception is printed, and the
        // object is still returned with the keys added so far.
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("country_alpha2_code", "0");
            jobj.put("country_name_kr", "사용자국가");
            jobj.put("country_name_us", "Unknown");
            // NUMBER is always set to the empty string here.
            jobj.put("NUMBER", "");
            jobj.put("timezone", "GMT+9");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobj;
    }

}
