/*
 * Builds request maps for a set of server paths and hands each one to the inherited RemoteService
 * helpers. getModel returns a single BaseModel, getModelList returns a list and getText returns a
 * raw string. Many methods first add values read through ShareUtil from the "PASSNAME" or "GPS"
 * groups, so those entries need to be saved beforehand; otherwise the requests carry the
 * empty-string fallbacks. Methods that take a map write into the caller's map and replace any
 * entries under the same keys. getDetailById is the only method that calls the lower-level
 * connServerForResultPost and parses the reply itself.
 */
package net.quamebex.androidscnh.service;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quamebex.android.app.RemoteService;
import net.norbenix.util.BaseModel;
import net.norbenix.util.DateUtil;
import net.norbenix.util.ShareUtil;

import org.json.JSONException;

public class AndroidService extends RemoteService {
    /**
     * Holds the application context for the ShareUtil lookups, so an Activity passed to the
     * constructor is not kept alive by this field.
     */
    private Context mContext;

    public AndroidService(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    /**
     * 巡逻结束
     * 
     * @param param
     * @return
     */
    public BaseModel offline(Map<String, String> param) {
        // Adds the stored user id and the saved longitude (gisx) and latitude (gisy). starttime is
        // read back from the "GPS" group rather than generated, and endtime is the current time,
        // so the request spans from the stored start to now.
        param.put("userid", ShareUtil.getString(mContext.getApplicationContext(),
                "PASSNAME", "userid", ""));
        param.put("gisx", ShareUtil.getString(mContext.getApplicationContext(),
                "GPS", "longitude", ""));
        param.put("gisy", ShareUtil.getString(mContext.getApplicationContext(),
                "GPS", "latitude", ""));
        param.put("starttime", ShareUtil.getString(
                mContext.getApplicationContext(), "GPS", "starttime", ""));
        param.put("endtime", DateUtil.getCurrentTime());
        return getModel("jfs/ecssp/mobile/pos/posCtr/offline", param);
    }

    /**
     * 巡逻结束
     * 
     * @param param
     * @return
     */
    public BaseModel signOut(Map<String, String> param) {
        // Fills the same five keys as offline, and only the server path differs; keep the two key
        // lists in step when editing either one.
        param.put("userid", ShareUtil.getString(mContext.getApplicationContext(),
                "PASSNAME", "userid", ""));
        param.put("gisx", ShareUtil.getString(mContext.getApplicationContext(),
                "GPS", "longitude", ""));
        param.put("gisy", ShareUtil.getString(mContext.getApplicationContext(),
                "GPS", "latitude", ""));
        param.put("starttime", ShareUtil.getString(
                mContext.getApplicationContext(), "GPS", "starttime", ""));
        param.put("endtime", DateUtil.getCurrentTime());
        return getModel("jfs/ecssp/mobile/pos/posCtr/signOut", param);
    }

    /**
     * 巡逻签到
     * 
     * @param param
     * @return
     */
    public BaseModel signIn(Map<String, String> param) {
        param.put("userid", ShareUtil.getString(mContext.getApplicationContext(),
                "PASSNAME", "userid", ""));
        param.put("gisx", ShareUtil.getString(mContext.getApplicationContext(),
                "GPS", "longitude", ""));
        param.put("gisy", ShareUtil.getString(mContext.getApplicationContext(),
                "GPS", "latitude", ""));
        // Unlike offline and signOut, starttime here is the current time and no endtime is sent.
        param.put("starttime", DateUtil.getCurrentTime());
        return getModel("jfs/ecssp/mobile/pos/posCtr/signIn", param);
    }

    /**
     * 获取当前所在区域是否超出巡逻区域
     * 
     * @param param
     * @return
     */
    public BaseModel getOverTime(Map<String, String> param) {
         // Passes the caller's map unchanged; no stored values are added here.
         return getModel("jfs/ecssp/mobile/patrol/patrolCtr/getOverTime", param);
    }

    /**
     * 删除附件
     * 
     * @param id
     * @return
     */
    public BaseModel deleteDoc(String id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", id);
        // Uses the same path and "id" key as CheckService.deleteDoc.
        return getModel("jfs/ecssp/mobile/checkCtr/deleteDoc", param);
    }

    /**
     * 查询附件
     * 
     * @param ckid
     * @return
     */
    public List<BaseModel> getDocList(String ckid) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("ckid", ckid);
        return getModelList("jfs/ecssp/mobile/checkCtr/getDocList", param);
    }

    /**
     * 获取历史
     * 
     * @param param
     * @return
     */
    public List<BaseModel> getHistory(HashMap<String, String> param) {
        return getModelList(
                "jfs/ecssp/mobile/citymanage/simplyPunishCtr/getPunishHistory",
                param);
    }

    /**
     * 登陆数据
     * 
     * @return
     */
    public BaseModel loginData() {
        HashMap<String, String> param = new HashMap<String, String>();
        // Reads through the context field inherited from RemoteService, not mContext, and sends
        // the stored login name and registrationId.
        param.put("sys_loginName", ShareUtil.getString(context,
                "PASSNAME", "username", ""));
        param.put("registrationId",  ShareUtil.getString(context,
                "PASSNAME", "registrationId", ""));
        return getModel("jfs/ecssp/mobile/accessCtr/getUserData", param);
    }

    /**
     * 获取记录
     * 
     * @param id
     * @return
     */
    public BaseModel getPunishInfo(String id) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", id);
        return getModel(
                "jfs/ecssp/mobile/citymanage/simplyPunishCtr/getPunishInfo",
                param);
    }

    /**
     * 保存处罚表单
     * 
     * @param param
     * @return
     */
    public BaseModel savePunish(HashMap<String, String> param) {
        return getModel(
                "jfs/ecssp/mobile/citymanage/simplyPunishCtr/savePunish",
                param);
    }

    /**
     * 根据状态查询 处罚列表
     * 
     * @param param
     * @return
     */
    public List<BaseModel> getPunishPage(HashMap<String, String> param) {
        // Adds the stored orgIsn to the caller's map before the list request.
        param.put("orgIsn", ShareUtil.getString(mContext,
                "PASSNAME", "orgIsn", ""));
        return getModelList(
                "jfs/ecssp/mobile/citymanage/simplyPunishCtr/getPunishPage",
                param);
    }

    /*---------------------------------------首页--------------------------------------*/
    /**
     * 获取最新信息详细
     * 
     * @param id
     * @return BaseModel
     */
    public BaseModel getInfoDetail(String id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", id);
        return getModel("jfs/ecssp/mobile/helpCtr/getLatestInfo", param);
    }

    /**
     * 获取附件类型
     * 
     * @param ids
     * @return List<BaseModel>
     */
    public List<BaseModel> getFileTypes(String ids) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("ids", ids);
        return getModelList("jfs/ecssp/mobile/attachmentCtr/getFileByIds",
                param);
    }

    /**
     * 获取主页统计信息
     * 
     * @return
     */
    public BaseModel mainCount() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userid", ShareUtil.getString(
                mContext.getApplicationContext(), "PASSNAME", "userid", ""));
        param.put("contactid", ShareUtil.getString(
                mContext.getApplicationContext(), "PASSNAME",
                "contactid", ""));
        param.put("orgid", ShareUtil.getString(mContext.getApplicationContext(),
                 "PASSNAME", "orgid", ""));
        return getModel("jfs/ecssp/mobile/enterpriseCtr/getGovMainNum", param);
    }

    /**
     * 发送位置信息
     * 
     * @param param
     * @return
     */
    public String sendPos(HashMap<String, String> param) {
        // personGPS.code and personGPS.personid both take the stored userid, and createtime is
        // stamped with the current time. The raw reply text from getText is returned instead of a
        // parsed model.
        param.put("personGPS.code", ShareUtil.getString(mContext,
                "PASSNAME", "userid", ""));
        param.put("personGPS.personid", ShareUtil.getString(mContext,
                "PASSNAME", "userid", ""));
        param.put("personGPS.createtime", DateUtil.getCurrentTime());
        return getText("jfs/ecssp/mobile/pos/posCtr/sendPos", param);
    }

    /**
     * 查看案件详情
     * 
     * @param id
     * @return
     */
    public BaseModel getCaseInfo(String id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", id);
        return getModel("jfs/ecssp/mobile/eventCtr/getCaseInfo", param);
    }

    /**
     * 获取当前区域
     * 
     * @return
     */
    public BaseModel getArea() {
        Map<String, String> param = new HashMap<String, String>();
        // Reads eventlatitude and eventlongitude, not the latitude and longitude keys used by the
        // patrol calls. As elsewhere, gisy carries latitude and gisx carries longitude.
        param.put("gisy", ShareUtil.getString(mContext.getApplicationContext(),
                "GPS",
                "eventlatitude", ""));
        param.put("gisx", ShareUtil.getString(mContext.getApplicationContext(),
                "GPS",
                "eventlongitude", ""));
        return getModel("jfs/ecssp/mobile/eventCtr/getArea", param);
    }

    /**
     * 获取详细信息
     * 
     * @param url
     * @param isn
     * @return
     */
    public BaseModel getDetailById(String url, String isn) {
        // Starts empty so that when the request throws, the length check below fails and an empty
        // BaseModel is returned instead of an exception.
        String strJson = "";
        BaseModel json = new BaseModel();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", isn);
        try {
            // url is the full server path supplied by the caller, unlike the fixed paths in the
            // other methods; isn is sent under the key "id".
            strJson = connServerForResultPost(url, param);

        } catch (Exception e) {
            // Logs with the class name as tag and falls back to toString() when the exception has
            // no message.
            Log.e(this.getClass().getName(),
                    e.getMessage() == null ? e.toString() : e.getMessage());
        }
        // Replies of two characters or fewer are not parsed: "" from a failed request, "{}" or
        // "[]" all leave json as the new empty BaseModel. A reply such as {"a":1}, which is 7
        // characters, goes to getObjInfo.
        if (strJson.length() > 2) {
            try {

                json = getObjInfo(strJson);
            } catch (JSONException e) {
                // A parse failure is only logged, so the caller still receives the empty model
                // created above.
                Log.e(this.getClass().getName(),
                        e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        return json;
    }

}
