/*
 * Builds request maps for enterprise, point and instruction queries and sends them through the
 * inherited getModel, getModelList or getText. List queries that take a caller map add the user's
 * org, area and "ascrdept" values read through ShareUtil from "PASSNAME", overwriting any
 * same-named keys the caller set. The detail lookups send a single id or name. Paging is either
 * fixed here or left to the caller's map.
 */
package net.quamebex.androidscnh.service;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import net.quamebex.android.app.RemoteService;
import net.norbenix.util.BaseModel;
import net.norbenix.util.ShareUtil;

public class EnterpriseService extends RemoteService {

    /**
     * Application context used for the ShareUtil lookups that enrich caller maps.
     */
    private Context mContext;

    public EnterpriseService(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }


    /**
     * 企业检查情况
     * 
     * @param id
     * @return
     */
    public List<BaseModel> entpCase(String id, int currentPage) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", id);
        // currentPage becomes pageNo as text and pageSize is fixed at 20, so currentPage 3 asks
        // for the third block of 20.
        param.put("pageNo", String.valueOf(currentPage));
        param.put("pageSize", String.valueOf(20));
        return getModelList("jfs/ecssp/mobile/enterpriseCtr/entpCase", param);
    }


    /**
     * 查询指令搜索
     * 
     * @param param
     * @return
     */
    public List<BaseModel> getInforms(HashMap<String, String> param) {
        // status, pageSize and userid are set after the caller fills the map, so any caller values
        // under those keys are replaced. Everything else, such as which page to fetch, comes from
        // the caller's map. The userid fallback is "0".
        param.put("status", "1");
        param.put("pageSize", "10");
        param.put("userid", ShareUtil.getString(mContext, "PASSNAME",
                "userid", "0"));
        return getModelList("jfs/ecssp/mobile/informCtr/getInfromLists", param);
    }


    /**
     * 获取采集的企业id
     * 
     * @param tmplId
     * @return
     */
    public String getCaptureEntpId(String tmplId) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("tmplid", tmplId);
        // Returns the reply as plain text rather than a model.
        return getText("jfs/ecssp/mobile/enterpriseCtr/getCaptureEntp", param);
    }

    /**
     * 获取企业列表数量信息
     * 
     * @param param
     * @return BaseModel
     */
    public BaseModel getEntpNum(HashMap<String, String> param) {
        // Adds orgIsn, objs and ascrdept, all read from the "PASSNAME" group.
        param.put("orgIsn", ShareUtil.getString(mContext, "PASSNAME",
                "orgIsn", ""));
        param.put("objs", ShareUtil.getString(mContext, "PASSNAME",
                "objs", ""));
        param.put("ascrdept", ShareUtil.getString(mContext, "PASSNAME",
                "ascrdept", ""));
        return getModel("jfs/ecssp/mobile/enterpriseCtr/getEntpNum", param);
    }

    /*---------------------------------------企业列表--------------------------------------*/
    /**
     * 获取企业列表
     * 
     * @param param
     * @return List<BaseModel>
     */
    public List<BaseModel> getEnterList(HashMap<String, String> param) {
        // areacode, orgIsn and ascrdept are added on top of the caller's filters.
        param.put("areacode", ShareUtil.getString(mContext, "PASSNAME",
                "areacode", ""));
        param.put("orgIsn", ShareUtil.getString(mContext, "PASSNAME",
                "orgIsn", ""));
        param.put("ascrdept", ShareUtil.getString(mContext, "PASSNAME",
                "ascrdept", ""));
        return getModelList("jfs/ecssp/mobile/enterpriseCtr/getEnterList", param);
    }

    /**
     * 查询选区企业列表
     * 
     * @param param
     * @return List<BaseModel>
     */
    public List<BaseModel> getSelectEntp(HashMap<String, String> param) {
        param.put("ascrdept", ShareUtil.getString(mContext, "PASSNAME",
                "ascrdept", ""));
        // The stored "areaisn" is sent under the key "areaIsn", alongside ascrdept.
        param.put("areaIsn", ShareUtil.getString(mContext, "PASSNAME",
                "areaisn", ""));
        return getModelList("jfs/ecssp/mobile/enterpriseCtr/getSelectEntp", param);
    }

    /**
     * 获取点位信息
     * 
     * @param param
     * @return List<BaseModel>
     */

    public List<BaseModel> getEnterPoint(HashMap<String, String> param) {
        // Adds ascrdept and orgIsn but not areacode, unlike getEnterList.
        param.put("ascrdept", ShareUtil.getString(mContext, "PASSNAME",
                "ascrdept", ""));
        param.put("orgIsn", ShareUtil.getString(mContext, "PASSNAME",
                "orgIsn", ""));
        return getModelList("jfs/ecssp/mobile/enterpriseCtr/getEnterPoint", param);
    }

    /**
     * 获取企业基本信息
     * 
     * @param isn
     * @return
     */
    public BaseModel getEnterInfo(String isn) {
        HashMap<String, String> param = new HashMap<String, String>();
        // getEnterInfo, getIllBuildInfo, getKeyArea and getSpArea share one shape: the argument is
        // sent under "id" to each method's own path.
        param.put("id", isn);
        return getModel("jfs/ecssp/mobile/enterpriseCtr/getEnterInfo", param);
    }

    /**
     * 交通设施点位信息
     * 
     * @param name
     * @return
     */
    public BaseModel getTrafficInfo(String name) {
        HashMap<String, String> param = new HashMap<String, String>();
        // This lookup sends a "name" rather than an id.
        param.put("name", name);
        return getModel("jfs/ecssp/mobile/enterpriseCtr/getOnlineStatusByJts",
                param);
    }

    /**
     * 获取在建工程基本信息
     * 
     * @param isn
     * @return
     */
    public BaseModel getIllBuildInfo(String isn) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", isn);
        return getModel("jfs/ecssp/mobile/enterpriseCtr/getIllBuildInfo", param);
    }

    /**
     * 获取重要地区信息
     * 
     * @param isn
     * @return
     */
    public BaseModel getKeyArea(String isn) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", isn);
        return getModel("jfs/ecssp/mobile/enterpriseCtr/getKeyArea", param);
    }

    /**
     * 获取特殊人群点位信息
     * 
     * @param isn
     * @return
     */
    public BaseModel getSpArea(String isn) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", isn);
        return getModel("jfs/ecssp/mobile/enterpriseCtr/getSpArea", param);
    }

}
