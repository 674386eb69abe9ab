/*
 * Runs the home screen of a patrol app: a menu grid, today's and this month's patrol figures, a
 * clock, a rotating notice list and a sign-in or sign-out button. onCreate binds the views, asks
 * for exemption from battery optimization, starts locating, builds the screen, starts a one-second
 * Timer and loads the figures with GetNums. The "startPatrol" value in the "PASSNAME" preferences
 * is the shared state. SigninActivity writes "1" and SignOutTask writes "0", and that value
 * decides the button's look, what a click does and whether patrol time keeps growing. setTimeText
 * rebuilds the shown durations each second from vLong, daylong and monthlong, and scan results
 * come back through onActivityResult.
 */
package net.quamebex.androidscnh.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.immersive.ImmersiveManage;
import com.luck.picture.lib.pictureselector.FullyGridLayoutManager;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.quamebex.android.activity.pub.X6WebViewActivity;
import net.quamebex.android.base.BaseActivity;
import net.quamebex.android.gps.BdLocationService;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.inform.InformListActivity;
import net.quamebex.androidscnh.adapter.HomeMenuAdapter;
import net.quamebex.androidscnh.adapter.InformAdapter;
import net.quamebex.androidscnh.service.AndroidService;
import net.quamebex.scan.activity.ZxingCodeActivity;
import net.norbenix.util.AnimationUtil;
import net.norbenix.util.BaseModel;
import net.norbenix.util.DensityUtils;
import net.norbenix.util.ShareUtil;

import org.json.JSONException;

public class HomeActivity extends BaseActivity {

    /**
     * Request code for SigninActivity; a result code of 1 from it means the sign-in succeeded.
     */
    public static final int PHOTO_SIGN = 101;
    /**
     * Serves as both the scanner's request code and the Handler message code for a scanned text
     * that does not start with "http".
     */
    private static final int SELECT_SCAN = 105;
    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.tv_pnum)
    TextView tvNw;
    @BindView(R.id.tv_ptime)
    TextView tvNe;
    @BindView(R.id.tv_enum)
    TextView tvSw;
    @BindView(R.id.tv_miles)
    TextView tvSe;
    @BindView(R.id.tv_up1)
    TextView tvUp1;
    @BindView(R.id.tv_up2)
    TextView tvUp2;
    @BindView(R.id.tv_up3)
    TextView tvUp3;
    @BindView(R.id.ll_sign)
    RelativeLayout llSign;
    @BindView(R.id.tv_sign)
    TextView tvSign;
    @BindView(R.id.lv_main_imform)
    ListView lvInform;
    @BindView(R.id.rl2)
    RelativeLayout rl2;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_realtime)
    TextView tvRealtime;

    private HomeMenuAdapter adapter;
    private AndroidService mService;
    private AlertDialog.Builder builder;
    private boolean isPause;
    /**
     * Row that the notice ticker scrolls to on its next tick.
     */
    private int pos = 0;
    /**
     * Runs the notice ticker and shows a scanned text that is no web address in the scan result
     * screen.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SELECT_SCAN) {
                Intent intent = new Intent(instance, X6WebViewActivity.class);
                intent.putExtra("result", (String) msg.obj);
                startActivity(intent);
            }
        }
    };
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The runnable re-posts itself before doing any work, so an exception while
                // scrolling is only logged and the ticker keeps going. With three notices the rows
                // shown go 0, 1, 2, 0 and so on.
                handler.postDelayed(this, 3 * 1000);
                if (!isPause) {
                    // Each tick scrolls one notice on; after the last row pos returns to 0.
                    if (pos != 0) {
                        lvInform.smoothScrollToPositionFromTop(pos, 0);
                        pos = pos + 1 < lvInform.getCount() ? pos + 1 : 0;
                    } else {
                        lvInform.setSelectionFromTop(0, 0);// 回到顶部
                        pos++;
                    }
                }
            } catch (Exception e) {
                // Some exceptions carry no message, so toString() is logged instead of a null.
                Log.v(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the status bar colours before the layout is inflated.
        setBar();
        setContentView(R.layout.activity_home);
        // Binding must come before initView, setHeight and initTimer, because they all use the
        // bound views.
        ButterKnife.bind(this);
        addWhiteList();
        setHeight();
        // Both AsyncTasks use mService, so it must exist before GetNums is executed.
        mService = new AndroidService(this);
        startVideoService();
        initView();
        initTimer();
        // The sign-out dialog is built once here and reused on every sign-out click.
        createDialog();
        new GetNums().execute();
    }

    private void addWhiteList() {
        //--------添加白名单
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用
            // On API 23 and above, if the app is not yet exempt from battery optimization, this
            // opens the system request for the exemption. The try block stops the screen from
            // failing when no activity can handle that intent.
            String packageName = instance.getPackageName();
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
            boolean isIgnoring = pm.isIgnoringBatteryOptimizations(packageName);
            if (!isIgnoring) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setBar() {
        ImmersiveManage.immersiveAboveAPI23(
                this,
                getResources().getColor(R.color.color_home),
                getResources().getColor(R.color.white), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so location is started, or a fresh fix is
        // requested, each time.
        startBdService(this);
    }

    /**
     * The clock's Timer and the notice ticker end with the screen.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * If the service is not running yet, starting it is enough; otherwise it either requests a
     * fresh fix or restarts locating. The web shell's startBdService runs it too.
     */
    public static void startBdService(Context context) {
        if (BdLocationService.instance() == null) {
            // 开启定位服务
            Intent intent = new Intent(context, BdLocationService.class);
            context.startService(intent);
        } else {
            if (BdLocationService.instance().getStart()) {
                // 如果已开启 发起定位
                BdLocationService.instance().requestLocation();
            } else {
                // 如果没开启开启定位
                BdLocationService.instance().startLocate();
            }
        }
    }

    /**
     * Each menu entry's "code" is its index in the string array, so code 2 is the third entry.
     */
    private List<BaseModel> getMenus() {
        List<BaseModel> menus = new ArrayList<>();
        String[] names = getResources().getStringArray(R.array.menu);
        for (int i = 0; i < names.length; i++) {
            BaseModel model = new BaseModel();
            model.set("code", i);
            model.set("name", names[i]);
            menus.add(model);
        }
        return menus;
    }

    private void initView() {
        //创建3列的RecyclerView
        FullyGridLayoutManager manager = new FullyGridLayoutManager(instance, 3,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        String role = ShareUtil.getString(instance, "PASSNAME", "roles", "");
        if (role.equals("cg_mqwb")) {
            // For this role, subList(2, 3) leaves only the entry with code 2 in the grid.
            adapter = new HomeMenuAdapter(this, getMenus().subList(2, 3));
        } else {
            adapter = new HomeMenuAdapter(this, getMenus());
        }
        recyclerView.setAdapter(adapter);
        // A stored "1" means the user is already signed in, so the button starts with the sign-out
        // look and white text.
        if ("1".equals(ShareUtil.getString(instance.getApplicationContext(), "PASSNAME", "startPatrol", ""))) {
            llSign.setBackgroundResource(R.drawable.zhcg_signout_bg);
            tvSign.setText("我要签退");
            tvSign.setTextColor(Color.parseColor("#ffffff"));
            tvRealtime.setTextColor(Color.parseColor("#ffffff"));
        }
        llSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtil.aniZoomIn(llSign);
                // The default here is "0", so with no stored value a click opens sign-in. Any
                // other value shows the sign-out confirmation.
                if ("0".equals(ShareUtil.getString(instance.getApplicationContext(), "PASSNAME", "startPatrol", "0"))) {
                    toPhoto();
                } else {
                    builder.show();
                }
            }
        });
        // Starts the notice ticker three seconds after the screen is built.
        handler.postDelayed(runnable, 3 * 1000);
    }

    /**
     * The Timer runs on its own thread, so each tick only sends a Message. This Handler is created
     * on the main thread, so it updates the clock and the durations on the UI thread.
     */
    private void initTimer() {
        @SuppressLint("HandlerLeak") Handler startTimehandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                long now = System.currentTimeMillis();
                tvRealtime.setText(formatTime(now));
                setTimeText();
            }
        };
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                startTimehandler.sendMessage(message);
            }
        };
        timer = new Timer();
        // No initial delay, then one tick every 1000 ms until onDestroy cancels the timer.
        timer.scheduleAtFixedRate(task, 0, 1000);
    }

    /**
     * Gives hours and minutes in 24-hour form; for example, 14:05.
     */
    private String formatTime(long time) {
        Date curDate = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(curDate);
    }

    private void createDialog() {
        builder = new AlertDialog.Builder(instance);
        builder.setTitle("提示");
        builder.setMessage("是否确定签退?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sign-out goes to the server only after the user confirms.
                new SignOutTask().execute();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTO_SIGN:
                // SigninActivity returns 1 after a successful sign-in and 4 on cancel, and only 1
                // changes the screen.
                if (resultCode == 1) {
                    setSignOutView();
                }
                break;
            case SELECT_SCAN:
                if (resultCode == RESULT_OK) {
                    // The scanner returns a JSON string whose "resultStr" field holds the scanned
                    // text.
                    String resultStr = data.getStringExtra("result");
                    JSONObject object = JSONObject.parseObject(resultStr);
                    // Text starting with "http" opens in a browser. Any other text goes through
                    // the Handler to X6WebViewActivity as the "result" extra.
                    if (object.getString("resultStr").startsWith("http")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse(object.getString("resultStr")));
                        startActivity(intent);
                    } else {
                        Message msg = new Message();
                        msg.what = SELECT_SCAN;
                        msg.obj = object.getString("resultStr");
                        handler.sendMessage(msg);
                    }

                }
                break;
        }
    }

    /**
     * Called after sign-in. Setting vLong to the current time makes setTimeText add the seconds
     * elapsed since this moment to the stored totals.
     */
    public void setSignOutView() {
        vLong = System.currentTimeMillis();
        llSign.setBackgroundResource(R.drawable.zhcg_signout_bg);
        tvSign.setText("我要签退");
        tvSign.setTextColor(Color.parseColor("#ffffff"));
        tvRealtime.setTextColor(Color.parseColor("#ffffff"));
    }

    public void toPhoto() {
        Intent intent = new Intent(instance, SigninActivity.class);
        startActivityForResult(intent, PHOTO_SIGN);
    }

    public void more(View view) {
        startActivity(new Intent(instance, InformListActivity.class));
    }

    public void scan(View view) {
        Intent intent = new Intent(HomeActivity.this, ZxingCodeActivity.class);
        startActivityForResult(intent, SELECT_SCAN);
    }

    /**
     * The server's "time" value becomes vLong, the start of the running count. If it cannot be
     * parsed, vLong keeps its old value. "n2" and "n5" are day and month durations in milliseconds
     * and are turned into seconds; for example, "5400000" gives 5400.
     */
    public void setTime(BaseModel model) {
        String etime = ifnull(model.getStr("time"), "");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(etime);
            vLong = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        daylong = (Long.parseLong(ifnull(model.getStr("n2"), "0"))) / 1000;
        monthlong = (Long.parseLong(ifnull(model.getStr("n5"), "0"))) / 1000;
        setTimeText();
    }

    /**
     * Fills the five figure labels from the server fields n1, n3, n7, n4 and n6, and shows "0"
     * when a field is missing.
     */
    public void setNum(BaseModel model) {
        tvNw.setText("今日巡查" + ifnull(model.getStr("n1"), "0") + "处");
        tvSw.setText("上报事件" + ifnull(model.getStr("n3"), "0") + "件");
        tvSe.setText("巡查里程" + ifnull(model.getStr("n7"), "0") + "公里");
        tvUp1.setText(ifnull(model.getStr("n4"), "0"));
        tvUp3.setText(ifnull(model.getStr("n6"), "0"));
    }

    /**
     * dt and mt hold the last totals computed, in seconds. SignOutTask copies them into daylong
     * and monthlong, so after sign-out the shown durations stop at their final values.
     */
    long dt = 0;
    long mt = 0;
    private TimerTask task;
    private Timer timer;
    private long vLong;
    private long daylong;
    private long monthlong;

    /**
     * Trace for a signed-in user with daylong 3000 and 720 seconds since vLong: dt is 3720. The
     * hour is "1", 3720 % 3600 / 60 is 2, which formats as "02" and is cut to "2", so the label
     * reads 1时2分. The month label keeps the zero: 3720 becomes "1:02".
     */
    private void setTimeText() {
        if ("1".equals(ShareUtil.getString(instance.getApplicationContext(), "PASSNAME", "startPatrol", ""))) {
            dt = daylong + (System.currentTimeMillis() - vLong) / 1000;
            mt = monthlong + (System.currentTimeMillis() - vLong) / 1000;
        } else {
            dt = daylong;
            mt = monthlong;
        }
        String hour = String.valueOf(dt / 3600);
        String minute = new DecimalFormat("00").format(dt % 3600 / 60);
        // Only the day label drops the leading zero; "00" becomes "0".
        if (minute.startsWith("0")) {
            minute = minute.substring(1);
        }
        String s;
        if (dt / 3600 > 0) {
            s = hour + "时" + minute + "分";
        } else {
            s = minute + "分";
        }
        tvNe.setText("巡查时长" + s);
        String mhour = String.valueOf(mt / 3600);
        String mminute = new DecimalFormat("00").format(mt % 3600 / 60);
        String m = mhour + ":" + mminute;
        tvUp2.setText(m);
    }

    @Override
    public void fh(View v) {
        finish();
    }

    private void setHeight() {
        // The real height minus the usable height is above zero when a virtual navigation bar
        // takes space. When the real height cannot be read it is 0, the difference is negative and
        // nothing changes.
        int delta = getHasVirtualKey() - getNoHasVirtualKey();
        int noKeyhigh = DensityUtils.px2dip(instance, getNoHasVirtualKey());
        if (delta > 0) {
            // On screens whose usable height is at most 640 dp, rl2 shrinks to 220 dp.
            if (noKeyhigh <= 640) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl2.getLayoutParams();
                params.height = DensityUtils.dip2px(instance, 220);
                rl2.setLayoutParams(params);
            }
        }

    }

    /**
     * Display.getHeight gives the usable height, without the navigation bar.
     */
    public int getNoHasVirtualKey() {
        return getWindowManager().getDefaultDisplay().getHeight();
    }


    /**
     * 获取包含虚拟按键在内的屏幕真实高度（像素），失败时返回0
     */
    private int getHasVirtualKey() {
        int height = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class c;
        try {
            // getRealMetrics is reached through reflection, so any failure is caught and the
            // height stays 0.
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            height = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    /**
     * Sends an empty parameter map. The result is treated as a BaseModel whose "success" must be
     * true.
     */
    public class SignOutTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            HashMap<String, String> map = new HashMap<String, String>();
            return mService.signOut(map);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            BaseModel model = (BaseModel) o;
            if (model != null && Boolean.TRUE.equals(model.getBoolean("success"))) {
                SharedPreferences sharedPreferences = instance
                        .getSharedPreferences("PASSNAME", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
                // Writing "0" stops the growing time in setTimeText and makes the next click open
                // sign-in.
                editor.putString("startPatrol", "0");
                editor.commit(); //提交修改
                toastShort("签退成功！");
                daylong = dt;
                monthlong = mt;
                llSign.setBackgroundResource(R.drawable.zhcg_signin_bg);
                tvSign.setText("我要签到");
                tvSign.setTextColor(Color.parseColor("#3e8bf6"));
                tvRealtime.setTextColor(Color.parseColor("#3e8bf6"));
            } else {
                toastShort("签退失败！");
            }
        }
    }


    /**
     * Loads the home figures once, when the screen is created.
     */
    class GetNums extends AsyncTask<Void, Void, BaseModel> {

        @Override
        protected BaseModel doInBackground(Void... params) {
            return mService.mainCount();
        }

        @Override
        protected void onPostExecute(BaseModel model) {
            super.onPostExecute(model);
            try {
                // "latestInfo" is parsed into the notice list. If a JSONException is thrown in
                // this block, the remaining steps, including storing "contactid", are skipped.
                List<BaseModel> informs = getObjsInfo(model.getStr("latestInfo"));
                String id = model.getStr("contactid");
                SharedPreferences sharedPreferences = instance
                        .getSharedPreferences("PASSNAME", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
                editor.putString("contactid", id);
                editor.commit(); //提交修改
                lvInform.setAdapter(new InformAdapter(instance, informs));
                // setTime runs before setNum so that vLong and the base durations are set before
                // the next clock tick.
                setTime(model);
                setNum(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
