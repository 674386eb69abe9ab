/*
 * Thin wrapper over a set of remote endpoints. Each method hands the caller's map and one path
 * constant straight to the inherited getModel or getModelList, without adding or changing any
 * parameters. Callers therefore supply everything the server needs, including paging and user
 * fields, and the reply comes back as a single BaseModel or as a list of them.
 */
package net.quamebex.androidscnh.service;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quamebex.android.app.RemoteService;
import net.norbenix.util.BaseModel;

/**
 * 五如实
 */
public class FivejobService extends RemoteService{

    public static final String I_GET_ZERO_LIST = "jfs/ecssp/mobile/fivejob/fivejobCtr/getZeroUnits";
    public static final String I_SEND_SMS = "jfs/ecssp/mobile/fivejob/fivejobCtr/sendSms";
    public static final String I_SAVE = "jfs/ecssp/mobile/fivejob/fivejobCtr/saveJob";
    public static final String I_MARK_FOR_CHECK = "jfs/ecssp/mobile/fivejob/fivejobCtr/markForCheck";
    public static final String I_GET_CHECK_CONTS = "jfs/ecssp/mobile/fivejob/fivejobCtr/getCheckConts";
    public static final String I_GET_LIST = "jfs/ecssp/mobile/fivejob/fivejobCtr/getFivejobList";
    public static final String I_UNIT_SCORE = "jfs/ecssp/mobile/fivejob/fivejobCtr/getUnitScore";
    public static final String I_GET_NUM = "jfs/ecssp/mobile/fivejob/fivejobCtr/getNum";
    private Context mContext;



    /**
     * Keeps the Context exactly as it was passed in, unlike EventService, which stores the
     * application context.
     */
    public FivejobService(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * 拿到零报告单位列表
     * @param request
     * @return
     */
    public List<BaseModel> getZeroList(Map<String,String> request){
        // All parameters, including paging, must already be in the map; nothing is filled in here.
        return getModelList(I_GET_ZERO_LIST,request);
    }
    /**
     * 发送短信告诉单位上报
     * @param request
     * @return
     */
    public BaseModel sendSms(Map<String,String> request){
        return getModel(I_SEND_SMS,request);
    }

    /**
     * 保存五如实事件
     * @param request
     * @return
     */
    public BaseModel save(HashMap<String,String> request){
        return getModel(I_SAVE,request);
    }

    /**
     * 从企业转移五如实事件
     * @param request
     * @return
     */
    public BaseModel markForCheck(HashMap<String, String> request) {
        // Sends the caller's map unchanged to the mark-for-check path and returns one model.
        return getModel(I_MARK_FOR_CHECK, request);
    }

    /**
     * 获取检查内容
     * @param requestMap
     * @return
     */
    public BaseModel getConts(HashMap<String, String> requestMap) {
        return getModel(I_GET_CHECK_CONTS, requestMap);
    }

    /**
     * 得到五如实管理列表
     * @param request
     * @return
     */
    public List<BaseModel> getList(HashMap<String,String> request){
        return  getModelList(I_GET_LIST,request);
    }

    /**
     * 得到单位分数接口
     * @param request
     * @return
     */
    public List<BaseModel> getUnitScore(HashMap<String,String> request){
        // Returns one BaseModel for each entry in the reply, parsed by the inherited getModelList.
        return getModelList(I_UNIT_SCORE,request);
    }

    /**
     * 得到数目
     * @param request
     * @return
     */
    public BaseModel getNums(HashMap<String,String> request){
        return getModel(I_GET_NUM,request);
    }
}
