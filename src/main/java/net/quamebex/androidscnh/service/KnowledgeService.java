/*
 * Wraps the knowledge-base endpoints. Most methods build a small parameter map or take one from
 * the caller and pass it with a path constant to the inherited getModel or getModelList.
 * getStandars and getLaws force a page size into the caller's map. getAdminInfo adds a second
 * parsing step that turns two string fields of its reply into an object and a list. count and the
 * no-argument getEnptTypes send null parameters.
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
 *  应急知识库相关接口
 */
public class KnowledgeService extends RemoteService{

    /**
     * 政府端应急知识统计接口
     */
    public static final String I_COUNT_ADMIN = "jfs/ecssp/mobile/knowledge/knowCtr/countAdmin";

    public static final String I_GET_ADMINLIST = "jfs/ecssp/mobile/knowledge/knowCtr/getAdminList";

    public static final String I_GET_ADMIN_INFO = "jfs/ecssp/mobile/knowledge/knowCtr/getAdminInfo";
    /**
     * 获取到含有危险化学品的预案目录
     */
    public static  final String I_GET_NOTICS_BY_TEMPID = "jfs/ecssp/mobile/knowledge/hazardous/hazardousCtr/getCheckByTmplid";

    /**
     * 获取危险化学品的详细信息
     */
    public static  final String I_GET_LAW_INFO ="jfs/ecssp/mobile/knowledge/hazardous/hazardousCtr/getLawInfo";

    /**
     * 获取危险化学品列表
     */
    public static  final String I_GET_CHEMICALS = "jfs/ecssp/mobile/knowledge/hazardous/hazardousCtr/getHazardoussList";

    /**
     * 获取单个危险化学品的详细信息
     */
    public static  final String I_GET_CHEMICAL_INFO = "jfs/ecssp/mobile/knowledge/hazardous/hazardousCtr/getHazardousInfo";

    /**
     * 获取标准应急预案列表(或者法规)
     */
    public static final String I_GETLAWLIST = "jfs/ecssp/mobile/knowledge/hazardous/hazardousCtr/getStandars";

    /**
     * 得到企业类型
     */
    public static final String I_GET_ENPTTYPES = "jfs/ecssp/mobile/knowledge/hazardous/hazardousCtr/getEnptTypes";

    /**
     * 得到法规模型列表
     */
    public static final String I_GET_LAWLIST = "jfs/ecssp/mobile/knowledge/hazardous/hazardousCtr/getLaws";
    /**
     * Holds the same path as I_GET_ENPTTYPES; both getEnptTypes overloads use this constant.
     */
    public static final String I_GET_ENPTYPE_LIST = "jfs/ecssp/mobile/knowledge/hazardous/hazardousCtr/getEnptTypes";

    public static final String I_GET_CHECKS_BYENTPTYPE = "jfs/ecssp/mobile/knowledge/hazardous/hazardousCtr/getChecksByEntpType";

    private Context mContext;
    /**
     * Keeps the Context exactly as it was passed in.
     */
    public KnowledgeService(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    /**
     * 政府端应急知识统计接口
     * @return
     */
  public BaseModel count(){
      // Passes null parameters, so no user fields or paging values are sent.
      return  getModel(I_COUNT_ADMIN,null);
  }

    public BaseModel getAdminInfo(String id) {
        Map<String,String> map = new HashMap<String, String>();
        map.put("id",id);
        // getModel returns the reply with info and item still stored as JSON text. The two lines
        // below replace each one in place with its parsed form.
        BaseModel model = getModel(I_GET_ADMIN_INFO,map);
        try {
            // info is parsed before item. If item then fails to parse, the exception is printed
            // and the model is returned with info already converted and item still left as text.
            model.set("info",getObjInfo(model.getStr("info")));
            model.set("item",getObjsInfo(model.getStr("item")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * 根据分类来获取法规列表
     * @param category  法规类型
     * @param search  搜索
     * @return
     */
  public List<BaseModel> getAdminList(String category , String search, int pageNo) {
      // Sends no pageSize, unlike getChemicals, so the page length is left to the server. category
      // is sent under the key type.
      Map<String,String> map = new HashMap<String, String>();
      map.put("pageNo",pageNo+"");
      map.put("search",search);
      map.put("type",category);
      return getModelList(I_GET_ADMINLIST, map);
  }

    /**
     * 根据应接预案模板id 获取到含有危险化学品的预案目录
     * @param templeteId
     * @return
     */
    public List<BaseModel> getCheckByTmplid(String templeteId){
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("tmplid",templeteId);
        return getModelList(I_GET_NOTICS_BY_TEMPID,map);
    }

    /**
     *  获取危化品的详细信息
     * @param id  具体的id
     * @return
     */
    public BaseModel getLawInfo(String id) {
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("id",id);
        return getModel(I_GET_LAW_INFO,map);
    }

    /**
     * 获取化学品列表
     * @param search 搜索内容
     * @param pageNo 页
     * @return
     */
    public List<BaseModel> getChemicals(String search,int pageNo){
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("search",search);
        // pageNo is sent as decimal text, so page 2 becomes "2", with a fixed page size of 15.
        map.put("pageNo",""+pageNo);
        map.put("pageSize", "15");
        return getModelList(I_GET_CHEMICALS,map);
    }

    /**
     * 获取单个危化品的详细信息
     * @param id
     * @return
     */
    public BaseModel getChemicalsInfo(String id){
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("id",id);
        return getModel(I_GET_CHEMICAL_INFO,map);
    }

    /**
     * 根据不同的企业类型及name去取到法规或者标准
     * @param request
     * @return
     */
    public List<BaseModel> getStandars(HashMap<String,String> request) {
        // Replaces any pageSize the caller set with 15 and sends the rest of the caller's map
        // unchanged.
        request.put("pageSize",  "15");
    return getModelList(I_GETLAWLIST,request);
    }

    /**
     * 获取企业类型
     * @return
     */
    public List<BaseModel>getEnptTypes(){
        // Sends null parameters. The overload taking a name calls the same path but adds a search
        // value.
        return getModelList(I_GET_ENPTYPE_LIST,null);
    }


    /**
     * 获取法规模型列表
     * @return
     */
    public List<BaseModel> getLaws(HashMap<String,String> request){
        // Forces pageSize to 25, which is larger than the 15 used by getStandars and getChemicals.
        request.put("pageSize", "25");
        return getModelList(I_GET_LAWLIST,request);
    }

    /**
     * 根据企业类型获取应急预案
     * @return
     */
    public List<BaseModel> getChecksByEntpType(String enptType) {
        HashMap<String,String> request = new HashMap<String, String>();
        // The enterprise type is sent under the key id.
        request.put("id",enptType);
        return getModelList(I_GET_CHECKS_BYENTPTYPE,request);
    }

    /**
     * 根据name 去获取模型
     * @param name
     * @return
     */
    public List<BaseModel> getEnptTypes(String name){
        HashMap<String,String> request = new HashMap<String, String>();
        // name is sent as the search value to the same path that the no-argument overload calls
        // without parameters.
        request.put("search",name);

        return getModelList(I_GET_ENPTYPE_LIST,request);
    }

}
