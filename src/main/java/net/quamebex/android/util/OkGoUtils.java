/*
 * Sends form POSTs to the backend base URL through OkGo and delivers the reply in one of three
 * shapes: raw text, one parsed object or a parsed list. Before every request, setVerifyData adds
 * the stored login code, the device IMEI and the login name. Every successful reply passes through
 * handleError before the callback. handleError shows server messages as toasts, or turns off
 * automatic login when the session is missing or expired. Transport failures and JSON parse
 * failures both reach the caller as onError with the same fixed message.
 */
package net.quamebex.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import net.quamebex.android.base.BaseApplication;
import net.quamebex.android.manager.HttpConnectManager;
import net.norbenix.util.BaseModel;
import net.norbenix.util.HttpUtil;
import net.norbenix.util.JsonUtil;
import net.norbenix.util.PhoneUtil;
import net.norbenix.util.ShareUtil;

import org.json.JSONException;

/**
 * OkGo请求工具
 */
public class OkGoUtils implements HttpConnectManager {

  /**
   * The callback receives the body text unchanged even when handleError found an error, since
   * handleError only shows messages and updates preferences.
   */
  public static void asyncPost(String path, HttpParams params, final Callback callBack) {
    setVerifyData(params);
    PostRequest<String> request = OkGo.<String>post(getUrl(path))
        .params(params);
    request.execute(new StringCallback() {
      @Override
      public void onSuccess(Response<String> response) {
        handleError(response.body());
        callBack.onResponse(response.body());
      }

      @Override
      public void onError(Response<String> response) {
        super.onError(response);
        callBack.onError("异常");
      }
    });
  }

  /**
   * The body is parsed as a single object through JsonUtil.getObjInfo.
   */
  public static void asyncPost(String path, HttpParams params, final ModelCallback callBack) {
    setVerifyData(params);
    PostRequest<String> request = OkGo.<String>post(getUrl(path))
        .params(params);
    request.execute(new StringCallback() {
      @Override
      public void onSuccess(Response<String> response) {
        handleError(response.body());
        try {
          // A body that fails to parse is logged and reported through onError.
          callBack.onResponse(JsonUtil.getObjInfo(response.body()));
        } catch (JSONException e) {
          e.printStackTrace();
          callBack.onError("异常");
        }
      }

      @Override
      public void onError(Response<String> response) {
        super.onError(response);
        callBack.onError("异常");
      }
    });
  }

  /**
   * The body is parsed as a list through JsonUtil.getObjsInfo; a parse failure goes to onError as
   * in the object variant.
   */
  public static void asyncPost(String path, HttpParams params, final ModelListCallback callBack) {
    setVerifyData(params);
    PostRequest<String> request = OkGo.<String>post(getUrl(path))
        .params(params);
    request.execute(new StringCallback() {
      @Override
      public void onSuccess(Response<String> response) {
        handleError(response.body());
        try {
          callBack.onResponse(JsonUtil.getObjsInfo(response.body()));
        } catch (JSONException e) {
          e.printStackTrace();
          callBack.onError("异常");
        }
      }

      @Override
      public void onError(Response<String> response) {
        super.onError(response);
        callBack.onError("异常");
      }
    });
  }

  /**
   * 添加校验参数
   */
  private static void setVerifyData(HttpParams params) {
    // Null params are left alone; missing preference values are sent as empty strings.
    if (params != null) {
      String code = ShareUtil.getString(BaseApplication.context, "PASSNAME", "code", "");
      String imei = PhoneUtil.getInstance().getImei(BaseApplication.context);
      String username = ShareUtil.getString(BaseApplication.context, "PASSNAME", "username", "");
      params.put("sys_code", code);
      params.put("sys_imei", imei);
      params.put("sys_loginName", username);
    }
  }

  /**
   * 获取后台地址
   */
  private static String getUrl(String path) {
    // Plain concatenation: the path is appended to HttpUtil.getPCURL() with no separator added.
    return HttpUtil.getPCURL() + path;
  }

  /*
   * 处理后台返回的错误信息
   */
  private static void handleError(String s) {

    // Only bodies that start with "{" and contain the text sys_err are parsed; arrays and plain
    // text skip all handling.
    if (s.startsWith("{")) {
      if (s.contains("sys_err")) {
        try {
          final BaseModel err = JsonUtil.getObjInfo(s);
          // Acts only when sys_success is present and false; a reply with no such flag shows
          // nothing.
          if (err.getBoolean("sys_success") != null && !err.getBoolean("sys_success")) {
            // Posting to the main looper makes the toast and preference work run on the UI thread,
            // whatever thread handleError was called from.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
              public void run() {
                // Example: "提示：xyz" has the three-character prefix removed by substring(3), so
                // "xyz" is shown as a long toast.
                if (err.getStr("sys_err").startsWith("提示：")) {
                  String hint_msg = err.getStr("sys_err").substring(3);
                  Toast.makeText(BaseApplication.context, hint_msg, Toast.LENGTH_LONG).show();
                } else if (err.getStr("sys_err").contains("未登录") || err.getStr("sys_err")
                    .contains("未授权") || err.getStr("sys_err").contains("身份认证已经到期")) {
                  // Messages about a missing login, missing authorization or an expired identity
                  // show no toast; they store autologin as "0" in the PASSNAME preferences.
                  String swichAccount = ShareUtil
                      .getString(BaseApplication.context, "PASSNAME", "autologin", "");
                  swichAccount.equals("1");
                  SharedPreferences sp = BaseApplication.context
                      .getSharedPreferences("PASSNAME", Context.MODE_PRIVATE);
                  SharedPreferences.Editor editor = sp.edit();
                  editor.putString("autologin", "0");
                  // commit writes synchronously, so the change is on disk before the runnable
                  // ends.
                  editor.commit();
                } else {
                  // Any other server message is shown as it is in a short toast.
                  Toast.makeText(BaseApplication.context, err.getStr("sys_err"), Toast.LENGTH_SHORT).show();
                }
              }
            });


          }
        } catch (JSONException e) {
          // A malformed body is only logged; the caller's callback still runs afterwards.
          e.printStackTrace();
        }
      }
    }

  }
}
