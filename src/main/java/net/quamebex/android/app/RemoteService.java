package net.quamebex.android.app;

import android.content.Context;
import android.util.Log;

import net.norbenix.util.BaseModel;
import net.norbenix.util.HttpUtil;
import net.norbenix.util.JsonUtil;
import net.norbenix.util.PhoneUtil;
import net.norbenix.util.ShareUtil;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 后台服务基类: a synchronous form POST to HttpUtil.getPCURL() + path, run on the caller's
 * (background) thread, carrying the session fields sys_code, sys_imei and sys_loginName.
 */
public class RemoteService {
    protected Context context;

    public RemoteService(Context context) {
        this.context = context;
    }

    /** Posts the fields (a null map or null values are sent as nothing / "") and returns the body. */
    public String connServerForResultPost(String path, Map<String, String> params) throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("sys_code", ShareUtil.getString(context, "PASSNAME", "code", ""));
        fields.put("sys_imei", PhoneUtil.getInstance().getImei(context));
        fields.put("sys_loginName", ShareUtil.getString(context, "PASSNAME", "username", ""));
        if (params != null) fields.putAll(params);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtil.getPCURL() + path).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + path);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** The reply as text, "" on failure. */
    public String getText(String path, Map<String, String> params) {
        try {
            return connServerForResultPost(path, params);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
            return "";
        }
    }

    /** The reply object; an empty model on failure or on a {"sys_success":false,"sys_err":..} answer. */
    public BaseModel getModel(String path, Map<String, String> params) {
        BaseModel model = null;
        String s = getText(path, params);
        if (s.length() > 2) {
            try {
                model = getObjInfo(s);
            } catch (JSONException e) {
                Log.e(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        if (model != null && Boolean.FALSE.equals(model.getBoolean("sys_success"))) {
            Log.e(getClass().getName(), path + ": " + model.getStr("sys_err"));
            model = null;
        }
        return model == null ? new BaseModel() : model;
    }

    /** The reply list; an empty list on failure. */
    public List<BaseModel> getModelList(String path, Map<String, String> params) {
        String s = getText(path, params);
        if (s.length() > 2) {
            try {
                return getObjsInfo(s);
            } catch (JSONException e) {
                Log.e(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        return new ArrayList<BaseModel>();
    }

    protected BaseModel getObjInfo(String json) throws JSONException {
        return JsonUtil.getObjInfo(json);
    }

    protected List<BaseModel> getObjsInfo(String json) throws JSONException {
        return JsonUtil.getObjsInfo(json);
    }
}
