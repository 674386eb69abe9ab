package net.norbenix.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @功能描述 json 转 model: each key's org.json value is kept as is (nested JSON as JSONObject/JSONArray).
 */
public class JsonUtil {

    /** null for null or "null"; throws on text that is no JSON object. */
    public static BaseModel getObjInfo(String json) throws JSONException {
        if (json == null || json.equals("null")) return null;
        return toModel(new JSONObject(json));
    }

    /** An empty list for null or "null"; throws on text that is no JSON array of objects. */
    public static List<BaseModel> getObjsInfo(String json) throws JSONException {
        List<BaseModel> list = new ArrayList<BaseModel>();
        if (json != null && !json.equals("null")) {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                list.add(toModel(arr.getJSONObject(i)));
            }
        }
        return list;
    }

    private static BaseModel toModel(JSONObject obj) throws JSONException {
        BaseModel m = new BaseModel();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String key = it.next();
            m.set(key, obj.get(key));
        }
        return m;
    }
}
