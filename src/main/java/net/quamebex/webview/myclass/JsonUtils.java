/*
 * A single helper that pulls one value out of a JSON object text as a string.
 */
package net.quamebex.webview.myclass;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * 取json中key的值：文本原样，对象/数组为其json文本；json为空、无效或无此key时为""
     */
    public static String toString(String json, String key) {
        if (json == null || json.length() == 0) {
            return "";
        }
        try {
            // A top-level array or bare value fails to parse as an object and also yields "".
            return new JSONObject(json).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }
}
