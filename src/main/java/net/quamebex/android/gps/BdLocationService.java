package net.quamebex.android.gps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.MapUtil;
import com.baidu.mapapi.model.LatLng;

import java.math.BigDecimal;
import java.util.HashMap;

import net.quamebex.android.base.BaseService;
import net.quamebex.androidscnh.service.AndroidService;
import net.norbenix.util.CommonUtil;
import net.norbenix.util.ShareUtil;

public class BdLocationService extends BaseService {
    private LocationClient mLocClient;
    public MyLocationListenner myListener;
    public LocationClientOption option;
    private static BdLocationService instance;
    private boolean isExit;
    private AndroidService mService;
    private HashMap<String, String> map = new HashMap<String, String>();
    private boolean isStart;

    public static BdLocationService instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate() so instance() already returns this service while the
        // location client is being built.
        instance = this;
        super.onCreate();

        initLocate();

    }


    @Override
    public void onDestroy() {
        // 停止定位并注销监听
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        instance = null;
        super.onDestroy();
    }

    public void setSpan(int span) {
        option.setScanSpan(span);
        mLocClient.setLocOption(option);

    }

    public int getSpan() {
        return option.getScanSpan();
    }


    public void initLocate() {
        mService = new AndroidService(this);
        mLocClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener); // 注册监听函数
        //配置定位参数
        option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        option.setCoorType("bd09ll");//设置坐标类型
        // Default interval of 60 s; the server reply in PosTask.onPostExecute can replace it.
        option.setScanSpan(60 * 1000);//设置发起定位请求的时间间隔
        option.setIsNeedAddress(true);//获取地址信息
        option.setIsNeedLocationPoiList(true);//获取周边POI信息
        option.setIsNeedLocationDescribe(true);//获取地理位置描述信息
        option.setLocationNotify(false);
        mLocClient.setLocOption(option);//生效
        mLocClient.start();// 开启定位SDK
        isStart = true;
    }

    /**
     * 开始定位
     */
    public void startLocate() {
        if (mLocClient != null) {
            mLocClient.start();
            isStart = true;
        }
    }

    public void stopLocate() {
        if (mLocClient != null) {
            mLocClient.stop();
            isStart = false;
        }
    }

    /**
     * 获取定位状态
     */

    public boolean getStart() {
        return isStart;
    }

    public void requestLocation() {
        mLocClient.requestLocation();

    }


    /**
     * Stores the last fix locally and posts it to the server off the main thread; the reply may
     * change the scan interval or stop locating.
     */
    class PosTask extends AsyncTask<BDLocation, Void, String> {


        @Override
        protected String doInBackground(BDLocation... params) {
            //保存经纬度,保留小数点后8位
            LatLng gps = MapUtil.getInstance().bd2gps(new LatLng(params[0].getLatitude(), params[0].getLongitude()));
            // Converted back from bd09ll to GPS coordinates before storing, then rounded half-up
            // to 8 decimals, e.g. 23.123456785 becomes 23.12345679.
            BigDecimal latitude = new BigDecimal(gps.latitude);
            latitude = latitude.setScale(8, BigDecimal.ROUND_HALF_UP);
            BigDecimal longitude = new BigDecimal(gps.longitude);
            longitude = longitude.setScale(8, BigDecimal.ROUND_HALF_UP);
            SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences("GPS", MODE_PRIVATE).edit();
            edit.putString("latitude", latitude.toPlainString());
            edit.putString("longitude", longitude.toPlainString());
            // commit() is synchronous; acceptable here because this runs on the AsyncTask
            // background thread.
            edit.commit();
            //将经纬度和手机用户的videoPhone发送服务器
            map.put("personGPS.gisy", latitude.toPlainString());
            map.put("personGPS.gisx", longitude.toPlainString());
            // Reads through this service; the static instance is cleared once it is destroyed.
            map.put("personGPS.videophone", ShareUtil.getString(BdLocationService.this, "PASSNAME", "videophone", ""));
            return mService.sendPos(map);
        }

        @Override
        protected void onPostExecute(String sendPos) {
            super.onPostExecute(sendPos);
            // isExit is consumed once: a pending exit request stops the client after the in-flight
            // upload finishes, then clears.
            if (isExit) {
                stopLocate();
                isExit = false;
            }

            // A server reply is taken as a new interval in seconds only when it is all digits and
            // differs from the current span. Note the compare is against the span in milliseconds,
            // so "60" never equals 60000 and always triggers a reset.
            if (sendPos != null && sendPos.matches("[0-9]+") && !sendPos.equals("") && Long.parseLong(sendPos) != option.getScanSpan()) {
                // A reply too large for an int stops locating instead of rescheduling. Replies up
                // to Integer.MAX_VALUE still multiply by 1000 below and can overflow int, e.g.
                // 3000000 seconds gives a negative span.
                if (Long.valueOf(sendPos) > Integer.MAX_VALUE) {
                    stopLocate();
                } else {
                    option.setScanSpan(Integer.valueOf(sendPos) * 1000);
                    mLocClient.setLocOption(option);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public BdLocationService getService() {
            return BdLocationService.this;
        }
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes and the zero point are dropped so a failed fix is never uploaded as a
            // real position.
            if (location == null)
                return;
            else if (CommonUtil.isZeroPoint(location.getLatitude(), location.getLongitude())) {
                return;
            }
            Log.e("stark", "定位成功1");
            new PosTask().execute(location);
        }

    }
}
