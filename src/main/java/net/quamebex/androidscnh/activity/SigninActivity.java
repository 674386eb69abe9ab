/*
 * Runs the sign-in step as a dialog-sized screen. It starts the location service if none is
 * running, and submits a sign-in with the id that getAttachIds returns. After the server reports
 * success it records the start time in the "GPS" preferences and sets "startPatrol" to "1" in
 * "PASSNAME". It then returns result 1 to the caller, and calls and removes any callback that the
 * web shell stored under "toSigninActivity". Cancel returns result 4, which HomeActivity ignores.
 */
package net.quamebex.androidscnh.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import net.quamebex.android.activity.pub.X5WebViewActivity;
import net.quamebex.android.base.BaseActivity;
import net.quamebex.android.gps.BdLocationService;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.service.AndroidService;
import net.quamebex.webview.myinterface.CallBackFunction;
import net.norbenix.util.BaseModel;
import net.norbenix.util.DateUtil;

public class SigninActivity extends BaseActivity {

  private AndroidService mService;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_signin);
    ButterKnife.bind(instance);
    mService = new AndroidService(instance);
    initPicSelector();
    setListener();
    // The window is 80% of the display width and centred, so this screen appears as a dialog over
    // the caller.
    setWindow();
    // Starts locating only when no location service exists yet, so a running service is left
    // alone.
    if (BdLocationService.instance() == null) {
      // 开启定位服务
      Intent intent = new Intent(this, BdLocationService.class);
      startService(intent);
    }
  }

  private void setListener() {
    findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submit();
      }
    });
    findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(4);
        finish();
      }
    });
  }

  private void submit() {
    SignInTask signInTask = new SignInTask();
    // getAttachIds supplies the single parameter that doInBackground reads as "fileid".
    signInTask.execute(getAttachIds());
  }

  private void setWindow() {
    Display display = getWindowManager().getDefaultDisplay();
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.width = (int) (display.getWidth() * 0.8);
    lp.alpha = 1.0f;
    getWindow().setAttributes(lp);
    getWindow().setGravity(Gravity.CENTER);
  }

  private class SignInTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] params) {
      Map<String, String> map = new HashMap<String, String>();
      map.put("fileid", (String) params[0]);
      return mService.signIn(map);
    }

    @Override
    protected void onPostExecute(Object obj) {
      super.onPostExecute(obj);
      BaseModel model = (BaseModel) obj;
      if (model != null && Boolean.TRUE.equals(model.getBoolean("success"))) {
        SharedPreferences sharedPreferences = getApplicationContext()
            .getSharedPreferences("GPS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit(); // 获取编辑器
        // The sign-in time is saved under "starttime" in the "GPS" preferences, separate from the
        // "startPatrol" flag.
        editor.putString("starttime", DateUtil.getCurrentTime());
        editor.commit(); // 提交修改
        SharedPreferences sharedPreferences1 = instance
            .getSharedPreferences("PASSNAME", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sharedPreferences1.edit(); // 获取编辑器
        editor1.putString("startPatrol", "1");
        editor1.commit(); // 提交修改
        toastShort("签到成功！");
        // The result must be set before finish(). HomeActivity treats code 1 as a successful
        // sign-in.
        setResult(1);
        finish();
        // finish() does not stop this method, so the web shell callback still runs. It receives
        // "{}", the JSON form of the empty map, and is removed so that it fires only once.
        CallBackFunction function = X5WebViewActivity.functions.get("toSigninActivity");
        if (function != null) {
          HashMap<String, String> object = new HashMap<>();
          function.onCallBack(JSON.toJSONString(object));
          X5WebViewActivity.functions.remove("toSigninActivity");
        }
      } else {
        toastShort("签到失败！");
      }
    }
  }

}
