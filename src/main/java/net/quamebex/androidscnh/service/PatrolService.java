/*
 * Client for the patrol endpoints. Each method passes its request map to one relative path through
 * the inherited getModel or getModelList and returns the parsed result. The delete, finish and
 * item-delete calls send only an id, built by idMap. getItem also turns the nested item and event
 * JSON strings into a model and a model list, in place on the returned model.
 */
package net.quamebex.androidscnh.service;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quamebex.android.app.RemoteService;
import net.norbenix.util.BaseModel;

import org.json.JSONException;

/**
 * 日常巡查
 */
public class PatrolService extends RemoteService {

    public static final String I_GET_LIST = "jfs/ecssp/mobile/patrol/patrolCtr/getPatrolList";
    public static final String I_GET_NUM = "jfs/ecssp/mobile/patrol/patrolCtr/getNum";
    public static final String I_DELETE = "jfs/ecssp/mobile/patrol/patrolCtr/delete";
    public static final String I_HANDLE_SUBMIT = "jfs/ecssp/mobile/patrol/patrolCtr/handleSubmit";
    public static final String I_GET_ITEM = "jfs/ecssp/mobile/patrol/patrolCtr/getItem";
    public static final String I_SAVE = "jfs/ecssp/mobile/patrol/patrolCtr/save";
    public static final String I_DELETE_ITEM = "jfs/ecssp/mobile/patrol/patrolCtr/deleteItem";

    public PatrolService(Context context) {
        super(context);
    }

    /** 巡查列表 (type, search, pageNo) */
    public List<BaseModel> getPatrolList(Map<String, String> request) {
        return getModelList(I_GET_LIST, request);
    }

    /** 各页签数量 type0..type3 */
    public BaseModel getNum(Map<String, String> request) {
        return getModel(I_GET_NUM, request);
    }

    /** 删除巡查记录 */
    public BaseModel delete(String id) {
        return getModel(I_DELETE, idMap(id));
    }

    /** 办结 */
    public BaseModel handleSubmit(String id) {
        return getModel(I_HANDLE_SUBMIT, idMap(id));
    }

    /** 巡查记录 (id or taskid): "item" parsed into a model and "event" into a list of models */
    public BaseModel getItem(Map<String, String> request) {
        BaseModel model = getModel(I_GET_ITEM, request);
        try {
            // Both fields are parsed only when the reply has an item; otherwise the model is
            // returned as received.
            if (model.get("item") != null) {
                model.set("item", getObjInfo(model.getStr("item")));
                model.set("event", getObjsInfo(model.getStr("event")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /** 保存或提交 (dailyPatrol.*) */
    public BaseModel post(Map<String, String> request) {
        return getModel(I_SAVE, request);
    }

    /** 删除巡查中的事件 */
    public BaseModel deleteItem(String id) {
        return getModel(I_DELETE_ITEM, idMap(id));
    }

    private Map<String, String> idMap(String id) {
        // Each call builds a fresh single-entry map, so requests never share parameters.
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", id);
        return param;
    }
}
