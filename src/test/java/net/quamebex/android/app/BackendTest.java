package net.quamebex.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import net.norbenix.util.BaseModel;
import net.norbenix.util.HttpInfo;
import net.norbenix.util.JsonUtil;
import net.norbenix.util.ShareUtil;
import net.quamebex.android.gps.BdLocationService;
import net.quamebex.androidscnh.service.AndroidService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Map;

import backend.Backend;

/**
 * Base of the tests that talk to the backend stand-in (stubs/server). Extend it: before each test
 * it starts a fresh stand-in on 127.0.0.1 and a free port (field {@code backend}; its data in
 * {@code backend.state}), points HttpInfo at it, and logs in the seeded user "zhangsan" as the
 * web shell does (X5WebViewActivity.loginData, then setShare with accessCtr/getUserData's
 * answer), so PASSNAME holds username, code, userid, orgid, orgIsn, areaisn, contactid, usernameCN...
 * Call {@link #login(String, String)} for another user ("lisi", "ls2026").
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected Backend backend;
    protected Context context;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        HttpInfo.getInstance().setIp("127.0.0.1");
        HttpInfo.getInstance().setPort(backend.port());
        context = RuntimeEnvironment.getApplication();
        // a mounted SD card, one for the whole run: FileProvider and DownloadTask.FILE_DIR keep the first they see
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard").toAbsolutePath());
        login("zhangsan", "zs2026");
        // a position service an earlier test created stays in the static field; screens start a new one
        Field running = BdLocationService.class.getDeclaredField("instance");
        running.setAccessible(true);
        running.set(null, null);
        // FileProvider keeps the roots it first read; each test has its own app cache folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The platform reports a GPS fix, as the device would, and the main looper runs its listeners. */
    protected void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(System.nanoTime());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected void login(String loginName, String code) throws Exception {
        ShareUtil.setString(context, "PASSNAME", "username", loginName);
        ShareUtil.setString(context, "PASSNAME", "code", code);
        ShareUtil.setString(context, "PASSNAME", "registrationId", "");
        BaseModel result = new AndroidService(context).loginData();
        BaseModel org = JsonUtil.getObjInfo(result.get("organization").toString());
        BaseModel user = JsonUtil.getObjInfo(result.get("userdata").toString());
        BaseModel info = JsonUtil.getObjInfo(result.get("userInfo").toString());
        BaseModel area = JsonUtil.getObjInfo(result.get("area").toString());
        ShareUtil.setString(context, "GPS", "starttime", result.getStr("starttime"));
        SharedPreferences.Editor e = context.getSharedPreferences("PASSNAME", Context.MODE_PRIVATE).edit()
                .putString("logined", "1").putString("startPatrol", result.getStr("start"))
                .putString("func", result.getStr("func")).putString("objs", result.getStr("objs"))
                .putString("roles", result.getStr("roles"))
                .putString("username", user.getStr("loginname")).putString("userid", user.getStr("id"))
                .putString("usernameCN", info.getStr("name")).putString("videophone", info.getStr("videophone"))
                .putString("contactid", info.getStr("contactid")).putString("sex", info.get("sex") + "")
                .putString("mobile_In_clound", info.get("mobile") + "");
        for (String[] k : new String[][]{{"orgid", "id"}, {"orgcode", "code"}, {"orgname", "name"}, {"orgIsn", "isn"},
                {"orgisn", "isn"}, {"parentid", "parentid"}, {"belongsnatrue", "belongsnatrue"},
                {"ascrdept", "ascrdept"}, {"patroltgts", "patroltgts"}}) {
            e.putString(k[0], org.getStr(k[1]));
        }
        for (String[] k : new String[][]{{"areaname", "areaname"}, {"areacode", "areacode"}, {"areatype", "areatype"},
                {"areaisn", "isn"}, {"rank", "rank"}, {"isn", "isn"}}) {
            e.putString(k[0], area.getStr(k[1]));
        }
        e.commit();
    }
}
