/*
 * Wraps the inspection-related server paths. Each method fills a map and calls the inherited
 * getModel or getModelList, and several first add area, org and user values read through ShareUtil
 * from the "PASSNAME" group. The check-detail calls then post-process the returned BaseModel,
 * turning fields that arrive as JSON text ("list", "check", "entp", "children") into parsed models
 * or lists with the inherited getObjInfo and getObjsInfo. formatCheckJson is shared by
 * getEntpDetail and getMyCheckCont, and it also filters the check list. Parse errors are printed,
 * and the model is returned partly converted rather than thrown.
 */
package net.quamebex.androidscnh.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quamebex.android.app.RemoteService;
import net.norbenix.util.BaseModel;
import net.norbenix.util.ShareUtil;
import net.norbenix.util.StringUtil;

import org.json.JSONException;

public class CheckService extends RemoteService {
    private Context mContext;

    public CheckService(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    /**
     * 根据区县统计各检查单位的数量
     * 
     * @return
     */
    public List<BaseModel> getAreaCount() {
        Map<String, String> param = new HashMap<String, String>();
        // Reads through the inherited context field; orgType is taken from the stored "ascrdept"
        // entry.
        param.put("areacode",
                ShareUtil.getString(context.getApplicationContext(),
                        "PASSNAME", "areacode", ""));
        param.put("orgType",
                ShareUtil.getString(context.getApplicationContext(),
                        "PASSNAME", "ascrdept", ""));
        param.put("contactid",
                ShareUtil.getString(context.getApplicationContext(),
                        "PASSNAME", "contactid", ""));
        return getModelList("jfs/ecssp/mobile/riskCtr/getAreaCount", param);
    }

    public BaseModel count() {
        Map<String, String> param = new HashMap<String, String>();
        // The "userid" parameter is filled from the stored "contactid" entry, not "userid", and
        // "isn" comes from "areaisn".
        param.put("userid", ShareUtil.getString(mContext,
                "PASSNAME", "contactid", ""));
        param.put("isn", ShareUtil.getString(mContext,
                "PASSNAME", "areaisn", ""));
        param.put("orgType", ShareUtil.getString(mContext,
                "PASSNAME", "ascrdept", ""));
        return getModel("jfs/ecssp/mobile/checkCtr/countCheck", param);
    }

    /**
     * 执法归档
     * 
     * @param param
     * @return
     */
    public BaseModel file(Map<String, String> param) {
        // Sends the caller's map unchanged to the sendCkToHonest path.
        return getModel("jfs/ecssp/mobile/checkCtr/sendCkToHonest", param);
    }

    /**
     * 删除检查表中的附件
     * 
     * @param id
     * @return
     */
    public BaseModel deleteDoc(String id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", id);
        return getModel("jfs/ecssp/mobile/checkCtr/deleteDoc", param);
    }

    /**
     * 删除危险源
     * 
     * @param id
     * @return
     */
    public BaseModel deleteRisk(String id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", id);
        return getModel("jfs/ecssp/mobile/checkCtr/deleteRisk", param);
    }

    /**
     * 添加风险源
     * 
     * @param param
     * @return
     */
    public BaseModel addRisk(Map<String, String> param) {
        return getModel("jfs/ecssp/mobile/checkCtr/saveRisk", param);
    }

    /**
     * 获取检查风险项
     * 
     * @param ckid
     * @param taskid
     * @param review
     * @return
     */
    public BaseModel getCheckRisk(String ckid, String taskid, String review) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("ckid", ckid);
        param.put("taskid", taskid);
        param.put("review", review);
        // The reply holds "list" and "check" as JSON text, and both are replaced in place by
        // parsed values.
        BaseModel baseModel = getModel("jfs/ecssp/mobile/checkCtr/getCheckRisk",
                param);
        try {
            // Order matters on failure. If "list" fails to parse, neither field is converted; if
            // only "check" fails, "list" is already a parsed list while "check" stays as text. The
            // exception is printed and the model is still returned.
            baseModel.set("list", getObjsInfo(baseModel.getStr("list")));
            baseModel.set("check", getObjInfo(baseModel.getStr("check")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseModel;
    }

    /**
     * 查询检查表附件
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
     * 获取检查记录列表
     * 
     * @param param
     * @return
     */
    public List<BaseModel> getCheckList(HashMap<String, String> param) {
        return getModelList("jfs/ecssp/mobile/checkCtr/getCheckList", param);
    }

    /**
     * 获取人员列表
     * 
     * @param param
     * @return
     */
    public List<BaseModel> getPersonList(HashMap<String, String> param) {
        // Unlike most lookups here, the fallback for orgIsn is "0" rather than an empty string.
        param.put("orgIsn", ShareUtil.getString(context, "PASSNAME",
                "orgIsn", "0"));
        return getModelList("jfs/ecssp/mobile/checkCtr/getPersonList", param);
    }

    /**
     * 获取检查项内容
     * 
     * @param isn
     * @return
     */
    public BaseModel getCheck(String isn) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", isn);
        // Applies the same conversion of "list" and "check" as getCheckRisk, to the record fetched
        // by id from getGovEditCk.
        BaseModel baseModel = getModel("jfs/ecssp/mobile/checkCtr/getGovEditCk",
                param);
        try {
            baseModel.set("list", getObjsInfo(baseModel.getStr("list")));
            baseModel.set("check", getObjInfo(baseModel.getStr("check")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseModel;
    }

    /**
     * 根据企业id获取企业检查记录的详细内容
     * 
     * @param isn
     * @return
     */
    public BaseModel getEntpDetail(String isn, String ckid) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", isn);
        param.put("ckid", ckid);
        // Sends the enterprise id as "id" and the check id as "ckid", then reshapes the reply with
        // formatCheckJson.
        return formatCheckJson(getModel(
                "jfs/ecssp/mobile/enterpriseCtr/getGovChecks", param));
    }

    /**
     * Converts "entp" into a model when it is non-empty and parses "check" into a list. Only
     * entries whose "rank" is "2" and whose "children" is non-empty are kept, with those children
     * parsed into a list. Example: three entries, ranked "1", "2" with empty children, and "2"
     * with children text, give a one-element list holding the third. Entries of any other rank are
     * dropped.
     */
    private BaseModel formatCheckJson(BaseModel baseModel) {
        try {
            if (!StringUtil.isEmpty(baseModel.getStr("entp"))) {
                baseModel.set("entp", getObjInfo(baseModel.getStr("entp")));
            }
            List<BaseModel> checks = getObjsInfo(baseModel.getStr("check"));
            List<BaseModel> temp = new ArrayList<BaseModel>();
            for (BaseModel model : checks) {
                if (model.getStr("rank").equals("2")) {
                    if (!StringUtil.isEmpty(model.getStr("children"))) {
                        model.set("children",
                                getObjsInfo(model.getStr("children")));
                        temp.add(model);
                    }
                }
            }
            // "check" is replaced only after the whole loop. A JSONException inside the loop
            // leaves it as the original text, though "entp" may already be converted.
            baseModel.set("check", temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseModel;
    }

    /**
     * 根据企业id和检查id查询内容
     * 
     * @param param
     * @return
     */
    public BaseModel getMyCheckCont(Map<String, String> param) {
        return formatCheckJson(getModel(
                "jfs/ecssp/mobile/checkCtr/getMyCheckCont", param));
    }

    /**
     * 执法检查
     * 
     * @param param
     * @return
     */
    public BaseModel addCheck(Map<String, String> param) {
        return getModel("jfs/ecssp/mobile/checkCtr/addCheck", param);
    }

    /**
     * 重点检查
     * 
     * @param param
     * @return
     */
    public BaseModel addRiskCheck(Map<String, String> param) {
        return getModel("jfs/ecssp/mobile/checkCtr/addRiskCheck", param);
    }

    /**
     * 获取自查数量
     * 
     * @param param
     * @return
     */
    public BaseModel getNums(HashMap<String, String> param) {
        // getNums and getEnterLaw add the same four stored values: areaisn as areaIsn, orgid as
        // orgId, userid, and ascrdept as orgType.
        param.put("areaIsn",
                ShareUtil.getString(mContext, "PASSNAME", "areaisn", ""));
        param.put("orgId",
                ShareUtil.getString(mContext, "PASSNAME", "orgid", ""));
        param.put("userid", ShareUtil.getString(mContext, "PASSNAME",
                "userid", ""));
        param.put("orgType",
                ShareUtil.getString(mContext, "PASSNAME", "ascrdept",
                        ""));
        return getModel("jfs/ecssp/mobile/checkCtr/getNums", param);
    }

    /**
     * 获取分配任务数量
     * 
     * @param param
     * @return
     */
    public BaseModel getTaskNums(HashMap<String, String> param) {
        // No stored values are added; the caller supplies all parameters.
        return getModel("jfs/ecssp/mobile/checkCtr/getTaskNum", param);
    }

    /**
     * 获取执法企业
     * 
     * @param param
     * @return
     */
    public List<BaseModel> getEnterLaw(HashMap<String, String> param) {
        param.put("areaIsn",
                ShareUtil.getString(mContext, "PASSNAME", "areaisn", ""));
        param.put("orgId",
                ShareUtil.getString(mContext, "PASSNAME", "orgid", ""));
        param.put("orgType",
                ShareUtil.getString(mContext, "PASSNAME", "ascrdept",
                        ""));
        param.put("userid", ShareUtil.getString(mContext, "PASSNAME",
                "userid", ""));
        return getModelList("jfs/ecssp/mobile/checkCtr/getEntpLaw", param);
    }


    /**
     * 获取我的任务列表
     * 
     * @return
     */
    public List<BaseModel> getMyTask(Map<String, String> param) {
        // Passes the caller's map unchanged, as getReviewCkList does for its own path.
        return getModelList("jfs/ecssp/mobile/checkCtr/getMytask", param);
    }

    /**
     * 复查单号list
     * 
     * @param param
     * @return
     */
    public List<BaseModel> getReviewCkList(Map<String, String> param) {
        return getModelList("jfs/ecssp/mobile/riskCtr/getReviewCkList", param);
    }


}
