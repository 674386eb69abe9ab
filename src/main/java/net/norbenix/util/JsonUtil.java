package net.norbenix.util;

import net.quamebex.android.base.BaseActivity;

import org.json.JSONException;

import java.util.List;

/**
 * @功能描述 json 转 model: the same org.json walk as BaseActivity's (nested JSON kept as JSONObject/JSONArray).
 */
public class JsonUtil {

    /** null for null or "null"; throws on text that is no JSON object. */
    public static BaseModel getObjInfo(String json) throws JSONException {
        return BaseActivity.getObjInfo(json);
    }

    /** An empty list for null or "null"; throws on text that is no JSON array of objects. */
    public static List<BaseModel> getObjsInfo(String json) throws JSONException {
        return BaseActivity.getObjsInfo(json);
    }
}
