/*
 * Builds request maps for contact and group lookups and passes them to the inherited getModel,
 * getModelList or getText. Some methods take all their parameters from their arguments. The group
 * and online queries also add the user id, org id or video phone read through ShareUtil from the
 * "PASSNAME" group. Each method creates its own map, so calls share no state beyond the stored
 * context.
 */
package net.quamebex.androidscnh.service;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import net.quamebex.android.app.RemoteService;
import net.norbenix.util.BaseModel;
import net.norbenix.util.ShareUtil;

public class ContactService extends RemoteService {

    /**
     * Application context used only for the ShareUtil lookups below.
     */
    private Context mContext;

    public ContactService(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    /*---------------------------------------通讯录--------------------------------------*/
    /**
     * 查询联系人列表
     * 
     * @param isn
     * @return
     */
    public List<BaseModel> getInfos(String isn) {
        HashMap<String, String> param = new HashMap<String, String>();
        // getInfos and getInfo send the same "contactid" to the same path; getInfos reads the
        // reply as a list, getInfo as a single model.
        param.put("contactid", isn);
        return getModelList(
                "jfs/ecssp/mobile/contactCtr/getContactInfo", param);
    }

    /**
     * 获取联系人信息
     * 
     * @param isn
     * @return BaseModel 联系人信息
     */
    public BaseModel getInfo(String isn) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("contactid", isn);
        return getModel("jfs/ecssp/mobile/contactCtr/getContactInfo", param);
    }

    /**
     * 根据角色权限查询可见的一级分组
     * 
     * @return List<BaseModel>
     */
    public List<BaseModel> getFirstRank() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userid", ShareUtil.getString(mContext, "PASSNAME",
                "userid", ""));
        return getModelList(
                "jfs/ecssp/mobile/contactCtr/getGroupList", param);
    }

    /**
     * 根据分组ID查询其下级分组和联系人列表
     * 
     * @param groupId
     * @return BaseModel
     */
    public BaseModel getChilds(String groupId) {
        HashMap<String, String> param = new HashMap<String, String>();
        // Adds the stored userid, the stored "orgIsn" under the lower-case key "orgisn", the
        // stored "videophone" as "ownVideoPhone", and the group id.
        param.put("userid", ShareUtil.getString(mContext, "PASSNAME",
                "userid", ""));
        param.put("orgisn", ShareUtil.getString(mContext, "PASSNAME",
                "orgIsn", ""));
        param.put("ownVideoPhone", ShareUtil.getString(mContext, "PASSNAME",
                "videophone", ""));
        param.put("groupid", groupId);
        return getModel("jfs/ecssp/mobile/contactCtr/getGroupAndContact", param);
    }

    /**
     * 信息系统获取下属单位
     * 
     * @param groupId
     * @return BaseModel
     */
    public BaseModel getInformSysChilds(String groupId) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userid", ShareUtil.getString(mContext, "PASSNAME",
                "userid", ""));
        // Same request shape as getChilds but sent to getGroup. It omits the video phone and uses
        // "0" as the orgIsn fallback.
        param.put("orgisn", ShareUtil.getString(mContext, "PASSNAME",
                "orgIsn", "0"));
        param.put("groupid", groupId);
        return getModel("jfs/ecssp/mobile/contactCtr/getGroup", param);
    }

    /**
     * 查询我的联系人列表
     * 
     * @param orgid
     * @return
     */
    public List<BaseModel> getMyContacts(String orgid) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("orgid", orgid);
        return getModelList("jfs/ecssp/mobile/contactCtr/getMyContacts", param);
    }

    /**
     * 删除我的联系人
     * 
     * @param ids
     * @return String
     */
    public String deleteContact(String ids) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("ids", ids);
        // Returns the raw reply text; ids is passed through as one string.
        return getText("jfs/ecssp/mobile/contactCtr/deleteContact", param);
    }

    /**
     * 获取调度指令列表
     * 
     * @param orgId
     * @return
     */
    public List<BaseModel> getInstructionsByOrg(String orgId) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("orgId", orgId);
        // Page size and page number are fixed, so only the first ten instructions are requested.
        param.put("pageSize", "10");
        param.put("pageNo", "1");
        return getModelList(
                "jfs/ecssp/mobile/informCtr/getInstructionsByOrg", param);
    }

    /**
     * 添加我的联系人
     * 
     * @param param
     * @return
     */
    public BaseModel addContact(HashMap<String, String> param) {
        return getModel("jfs/ecssp/mobile/contactCtr/addContact", param);
    }

    /**
     * 获取当前在线人员
     * 
     * @param isn
     * @return
     */
    public List<BaseModel> getOnlineContacts(String isn) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("isn", isn);
        // Sends the isn together with the stored video phone as "ownVideoPhone".
        param.put("ownVideoPhone", ShareUtil.getString(mContext,
                "PASSNAME", "videophone", ""));
        return getModelList("jfs/ecssp/mobile/contactCtr/getOnlineContacts",
                param);
    }

    /**
     * 获取群组json
     * 
     * @param currentId
     * @return
     */
    public List<BaseModel> etGroupsById(String currentId) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("currentid", currentId);
        return getModelList("jfs/ecssp/mobile/contactCtr/getGroupTree", param);
    }

}
