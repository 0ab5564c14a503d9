/*
 * Turns a column-shaped JSON object, where each key holds an array, into an array of row objects.
 * For example, {"a":[1,2],"b":[3,4]} becomes [{"a":1,"b":3},{"a":2,"b":4}]. Each key's array is
 * read through FormatUtil.getJsArray, and keys are visited in the order JSONObject.keys() returns
 * them.
 */
package kr.co.galrivan.android.toktokcall.common.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertJsonUtil {
    public ConvertJsonUtil(){}

    /**
     * 방어 jsonObject의 returnArray값이 jsonArray 형식일 경우,
     * [""], [""] 과 같은 형식으로 바꾸어 줌
     *
     * [
     *      {"", ""},
     *      {"", ""},
     *      {"", ""},
     *      {"", ""}
     * ]
     */
    public static JSONArray converJSONArray(JSONObject jsonOBJ){

        JSONArray jsonArray = new JSONArray();

        // A null input yields an empty array.
        if(jsonOBJ != null) {

            /**
             * json의 key값을 저장하는 리스트
             */
            ArrayList<String> keyList = new ArrayList<String>();

            /**
             * key value table을 지님
             * [[],[],[]]와 같은 형식으로 저장됨
             */
            ArrayList<JSONArray> jsonArrayList = new ArrayList<JSONArray>();

            // keyList and jsonArrayList are filled in step, so index i in both refers to the same
            // key.
            Iterator<?> ir = jsonOBJ.keys();

            int arrayLength = 0;

            /**
             * key 값만 리스트에 저장하고 table형식으로 데이터를 저장함
             */
            while(ir.hasNext()){
                String key = ir.next().toString();
                Log.d("Iterator", key);
                keyList.add(key);

                JSONArray getItemArray = FormatUtil.getJsArray(jsonOBJ, key);
                // Overwritten on each key, so the row count comes from the last key visited.
                // Longer columns are cut off at that length.
                arrayLength = getItemArray.length();

                jsonArrayList.add(getItemArray);
            }

            /**
             * ArrayJson 로테이션
             */
            for(int rowIndex = 0; rowIndex < arrayLength; rowIndex++){
                JSONObject tempJsonObject = new JSONObject();

                for(int columIndex = 0; columIndex < keyList.size(); columIndex++){
                    JSONArray tempJSONArray = jsonArrayList.get(columIndex);

                    try {
                        // If a column is shorter than arrayLength, get throws JSONException, which
                        // is swallowed. That key is then missing from this row.
                        tempJsonObject.put(keyList.get(columIndex), tempJSONArray.get(rowIndex));
                    } catch (JSONException e) {
                    }
                }

                // The row is appended even if some keys were skipped. An object with no keys
                // leaves arrayLength at 0 and gives an empty array.
                jsonArray.put(tempJsonObject);
            }
        }

        return jsonArray;
    }
}
