/*
 * Wraps the mobile event endpoints of the remote service. Each method builds or fills a
 * String-to-String parameter map and passes it with one of the path constants to the inherited
 * getModel, getModelList or getText helpers. Many methods also add the signed-in user's fields
 * (userid, orgid, areaisn and others) read through ShareUtil from the "PASSNAME" preferences.
 * getPlanInfo, getLeaderReply, getPlanList and getSituation instead post with
 * connServerForResultPost and parse the reply themselves, logging any failure and returning an
 * empty result. Methods that take a map write into it, so callers must pass a mutable map and will
 * see it changed afterwards.
 */
package net.quamebex.androidscnh.service;

import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quamebex.android.app.RemoteService;
import net.norbenix.util.BaseModel;
import net.norbenix.util.DateUtil;
import net.norbenix.util.HttpUtil;
import net.norbenix.util.PhoneUtil;
import net.norbenix.util.ShareUtil;

import org.json.JSONException;

/**
 * 事件相关的服务类
 */
public class EventService extends RemoteService {
	/* 事件的数量CODE */
	public static final String I_EVENT_NUMS = "jfs/ecssp/mobile/eventCtr/getNums";
	/* 事件的（预警，突发事件，日常事件） */
	public static final String I_EVENT_LISTS = "jfs/ecssp/mobile/eventCtr/getEventList";

	public static final String I_INFORM_LIST = "jfs/ecssp/mobile/informCtr/getInfromList";

	/* 得到事件详细CODE */
	public static final String I_EVENT_INFO = "jfs/ecssp/mobile/eventCtr/getEventInfo";

	/* 得到事件协同的CODE */
	public static final String I_EVENT_ALLPROJECT = "jfs/ecssp/mobile/eventCtr/getAllProjectByeventId";

	/* 得到联系人详细信息CODE */
	public static final String I_CONTACT_INFO = "jfs/ecssp/mobile/contactCtr/getContactInfo";

	/* 得到基础信息预案详细信息 */
	public static final String I_PLAN_INFO = "jfs/ecssp/mobile/baseinfo/baseInfoCtr/getPlanInfo";

	public static final String I_LEADER_REPLY = "jfs/ecssp/mobile/baseinfo/baseInfoCtr/getLeaderReply";

	public static final String I_PLAN_ORG = "jfs/ecssp/mobile/baseinfo/baseInfoCtr/getPlanOrg";

	/**
	 * Used by getPlanList, which posts and parses the reply itself instead of going through
	 * getModelList.
	 */
	public static final String I_PLAN_LIST = "jfs/ecssp/mobile/baseinfo/baseInfoCtr/getPlanList";

	/**
	 * getSituation sends its planid argument to this path under the eventid key, not under planid.
	 */
	public static final String I_SITUATION_LIST = "jfs/ecssp/mobile/baseinfo/baseInfoCtr/getSituation";

	public static final String I_SEARCH_PERSONS = "jfs/ecssp/mobile/eventCtr/searchPersons";

	/* 事件编辑时得到现场人员信息 */
	public static final String I_LST_PERSONS = "jfs/ecssp/mobile/eventCtr/getScenPersonList";

	/* 事件编辑时得到现场人员数量信息 */
	public static final String I_CNT_PERSONS = "jfs/ecssp/mobile/eventCtr/getScenPersonCount";

	/**
	 * 得到各个事件数量
	 */
	public static final String I_EVENTLIST_NUMS = "jfs/ecssp/mobile/eventCtr/getEventListNums";

	/**
	 * 得到事件列表
	 */
	public static final String I_GET_EVENTLIST = "jfs/ecssp/mobile/eventCtr/getEventList";

	/**
	 * 得到首页事件信息List的Code
	 */
	public static final String I_HOME_INFORM_LIST = "jfs/ecssp/mobile/eventCtr/getHomeInformList";

	/**
	 * 得到上报见及处置部门的CODE
	 */
	public static final String I_REPORT_DEPTS = "jfs/ecssp/mobile/contactCtr/getReportDepts";

	public static final String E_EVENT_STATUS_ADD = "jfs/ecssp/mobile/eventCtr/eventStatusAdd";

	public static final String I_EVENT_SITUATION_INFO = "jfs/ecssp/mobile/eventCtr/getEventSituationInfo";

	/**
	 * getFile adds three URL-encoded identity fields to the caller's map before sending it here,
	 * and returns the reply as raw text.
	 */
	public static final String I_GETFILE = "jfs/ecssp/mobile/pubCtr/getFileBean";

	public static final String I_SENDPOS = "jfs/ecssp/mobile/pos/posCtr/sendPos";

	public static final String I_EVENT_EMERGENCY_TYPE_AND_NUM = "jfs/ecssp/mobile/eventCtr/getEmergencyTypeAndNums";

	public static final String I_EVENT_EMERGENCYS = "jfs/ecssp/mobile/eventCtr/getEmergencys";

	public static final String I_EVENT_MANAGEMENTS = "jfs/ecssp/mobile/eventCtr/getEventManagements";

	public static final String I_GET_TODO_EVENT_SIZE = "jfs/ecssp/mobile/eventCtr/getTodoEventSize";
	public static final String I_GET_EVENT_HANDLE_DETAIL = "jfs/ecssp/mobile/eventCtr/getEventHandleDetail";

	public static final String I_GET_HANDLE_DETAIL = "jfs/ecssp/mobile/eventCtr/getHandleDetail";

	/* 获取事务处置  */
	public static final String I_GET_HANDLE_RESULT = "jfs/ecssp/mobile/eventCtr/getHandleResult";

	public static final String E_EVENT_TYPES = "jfs/ecssp/mobile/eventCtr/getEventTypes";

	/* 任务状态修改 */
	public static final String E_EVENT_TASK_STATE = "jfs/ecssp/mobile/taskresponseCtr/changeTaskState";

	/* 事件续报  */
	public static final String E_EVENT_CONTINUE = "jfs/ecssp/mobile/eventCtr/eventEdit";

	/***
	 * 部门接收事件
	 */
	public static final String E_DEPT_ACCEPT = "jfs/ecssp/mobile/eventCtr/deptAccept";

	/*
	 * 政府端首页
	 */
	public static final String MAIN_NUMS = "jfs/ecssp/mobile/enterpriseCtr/getGovMainNum";

	/***
	 * 应急值班事件反馈
	 */
	public static final String E_EVENT_FEEDBACK = "jfs/ecssp/mobile/eventCtr/feedback";

	/***
	 * 应急值班 取得当前账户授权事件类型
	 */
	public static final String I_EVENT_APPLYAUTH = "jfs/ecssp/mobile/eventCtr/applyAuth";

	/**
	 * Holds the application context, not the Context that was passed in. The instance can live on
	 * in the static eventService field, and keeping the application context stops that field from
	 * also holding onto a shorter-lived Context.
	 */
	private Context mContext;

	public EventService(Context ctx) {
		super(ctx);
		this.mContext = ctx.getApplicationContext();
	}

	/**
	 * Shared instance handed out by getInstance. It stays null until the first call.
	 */
	private static EventService eventService;

	/**
	 * Creates the shared instance on the first call; each later call ignores ctx and returns that
	 * same object. The method is synchronized so that two threads calling at once cannot each
	 * build an instance. The constructor stays public, so instances built directly with new are
	 * separate from this one.
	 */
	public static synchronized EventService getInstance(Context ctx) {
		if (null == eventService) {
			eventService = new EventService(ctx);
		}
		return eventService;
	}

	/**
	 * 应急值班-部门接收事件
	 * 
	 * @param request
	 * @return
	 */
	public BaseModel deptAccept(Map<String, String> request) {
		// Sends the caller's map as it is; unlike getNums, nothing about the user is added here.
		// The same holds for feedback and applyAuth.
		return getModel(E_DEPT_ACCEPT, request);
	}

	/**
	 * 应急值班-事件状态反馈
	 * 
	 * @param request
	 * @return
	 */
	public BaseModel feedback(Map<String, String> request) {
		return getModel(E_EVENT_FEEDBACK, request);
	}

	/**
	 * 应急值班-获取事件状态和权限
	 * 
	 * @param request
	 * @return
	 */
	public BaseModel applyAuth(Map<String, String> request) {
		return getModel(I_EVENT_APPLYAUTH, request);
	}

	/**
	 * getNums(各个事件的数量)(执法几call)
	 */
	public BaseModel getNums(Map<String, String> request) {
		// Writes userid and orgid into the caller's map, replacing any values already stored under
		// those keys. Each falls back to an empty string when the preference has not been stored.
		request.put(
				"userid",
				ShareUtil.getString(mContext, "PASSNAME", "userid", ""));
		request.put("orgid",
				ShareUtil.getString(mContext, "PASSNAME", "orgid", ""));
		return getModel(I_EVENT_NUMS, request);
	}


	/**
	 * 事件一级菜单
	 * @param pageNo
	 * @param type
	 * @return
	 */
	public List<BaseModel> getMainData(int pageNo,String type){
		// Builds a fresh map with type stored under both sourceType and type. Paging uses a fixed
		// pageSize of 15, and pageNo is sent as decimal text, so page 3 becomes "3".
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("sourceType", type);
		request.put("userid", ShareUtil.getString(mContext, "PASSNAME",
				"userid", ""));
		request.put("orgid", ShareUtil.getString(mContext, "PASSNAME",
				"orgid", ""));
		// Unlike userid and orgid, which fall back to "", areaisn falls back to "0" when nothing
		// is stored.
		request.put("areaisn", ShareUtil.getString(mContext, "PASSNAME",
				"areaisn", "0"));
		// start and end each come from their own call to DateUtil.getMsOfThisDay(1), made one
		// after the other.
		request.put("start", DateUtil.getMsOfThisDay(1));
		request.put("end", DateUtil.getMsOfThisDay(1));
		request.put("pageSize", "15");
		request.put("pageNo", pageNo + "");
		request.put("type", type);

		return getModelList(I_EVENT_LISTS, request);
	}

	/**
	 * 得到轮播的告警列表
	 * 
	 * @param pageNo
	 * @return
	 */
	public List<BaseModel> getInformList(int pageNo) {
		HashMap<String, String> info = new HashMap<String, String>();
		// Here a missing userid falls back to "0", not "". The search text is always empty and the
		// page size is fixed at 10.
		String userid = ShareUtil.getString(mContext, "PASSNAME",
				"userid", "0");
		info.put("searchStr", "");
		info.put("userid", userid);
		info.put("pageNo", pageNo + "");
		info.put("pageSize", "10");
		return getModelList(I_INFORM_LIST, info);
	}

	/**
	 * getEventInfo（得到事件的详细）(执法几call)
	 */
	public BaseModel getEventInfo(String eventid) {
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("eventid", eventid);
		// Sends the user's stored videophone value under the key ownVideoPhone along with the
		// event id.
		request.put(
				"ownVideoPhone",
				ShareUtil.getString(mContext, "PASSNAME",
						"videophone", ""));
		return getModel(I_EVENT_INFO, request);
	}

	/**
	 * getAllProjectByeventId(根据事件id得到所有协同的部门)(执法几call)
	 */
	public List<BaseModel> getAllProjectByeventId(String eventId) {
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("eventid", eventId);
		// Adds the user's orgid next to the event id, so the departments returned depend on who is
		// signed in.
		request.put("orgid",
				ShareUtil.getString(mContext, "PASSNAME", "orgid", ""));
		return getModelList(I_EVENT_ALLPROJECT, request);

	}

	/**
	 * 根据contactid得到联系人信息（执法几call）
	 */
	public List<BaseModel> getContactInfo(String contactid) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("contactid", contactid);
		return getModelList(I_CONTACT_INFO, params);
	}

	/**
	 * Fetches one plan through the method's own post-and-parse path instead of getModel. If either
	 * step fails, the error is logged and an empty BaseModel is returned; callers therefore get a
	 * model back rather than an exception.
	 */
	public BaseModel getPlanInfo(String planid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("planid", planid);
		// Starting with an empty string means a failed post leaves result at length 0, so the
		// parse step below is skipped.
		String result = "";
		BaseModel model = new BaseModel();
		try {
			result = connServerForResultPost(I_PLAN_INFO, params);
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage() == null ? e.toString()
					: e.getMessage());
		}
		// A reply of two characters or fewer is not parsed, and the fresh empty model built above
		// is returned instead.
		if (result.length() > 2) {
			try {
				model = getObjInfo(result);
			} catch (JSONException e) {
				Log.e(getClass().getName(),
						e.getMessage() == null ? e.toString() : e.getMessage());
			}
		}
		return model;
	}

	/**
	 * 基础信息 预警信息—领导批示（政府端）
	 * 
	 * @param planid
	 * @return
	 */
	public List<BaseModel> getLeaderReply(String planid) {
		// Follows the same pattern as getPlanInfo, but getObjsInfo parses the reply into a list.
		// Any failure, or a reply of two characters or fewer, yields an empty ArrayList.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("planid", planid);
		String result = "";
		List<BaseModel> models = new ArrayList<BaseModel>();
		try {
			result = connServerForResultPost(I_LEADER_REPLY, params);
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage() == null ? e.toString()
					: e.getMessage());
		}
		if (result.length() > 2) {
			try {
				models = getObjsInfo(result);
			} catch (JSONException e) {
				Log.e(getClass().getName(),
						e.getMessage() == null ? e.toString() : e.getMessage());
			}
		}
		return models;
	}

	/**
	 * 基础信息-预警信息-涉及单位（政府端）
	 * 
	 * @param planid
	 * @return
	 */
	public List<BaseModel> getPlanOrg(String planid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("planid", planid);
		return getModelList(I_PLAN_ORG, params);
	}

	/**
	 * 预警列表
	 * 
	 * @param pageSlze
	 * @param pageNo
	 * @return
	 */
	public List<BaseModel> getPlanList(int pageSlze, int pageNo, String etype) {
		HashMap<String, String> params = new HashMap<String, String>();
		String result = "";
		// pageSlze and pageNo are sent as decimal text; for example 20 and 2 become "20" and "2".
		// The etype value passes through unchanged.
		params.put("pageSize", pageSlze + "");
		params.put("pageNo", pageNo + "");
		params.put("etype", etype);
		List<BaseModel> models = new ArrayList<BaseModel>();
		try {
			result = connServerForResultPost(I_PLAN_LIST, params);
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage() == null ? e.toString()
					: e.getMessage());
		}
		// A failed post or a short reply returns the empty list created above rather than null.
		if (result.length() > 2) {
			try {
				models = getObjsInfo(result);
			} catch (JSONException e) {
				Log.e(getClass().getName(),
						e.getMessage() == null ? e.toString() : e.getMessage());
			}
		}
		return models;
	}

	/**
	 * 事态信息列表
	 * 
	 * @param planid
	 * @param pageSlze
	 * @param pageNo
	 * @return
	 */
	public List<BaseModel> getSituation(String planid, int pageSlze, int pageNo) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The planid argument goes out under the eventid key. The paging values and the parsing
		// below follow getPlanList.
		params.put("eventid", planid);
		String result = "";
		params.put("pageSize", pageSlze + "");
		params.put("pageNo", pageNo + "");
		List<BaseModel> models = new ArrayList<BaseModel>();
		try {
			result = connServerForResultPost(I_SITUATION_LIST, params);
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage() == null ? e.toString()
					: e.getMessage());
		}
		if (result.length() > 2) {
			try {
				models = getObjsInfo(result);
			} catch (JSONException e) {
				Log.e(getClass().getName(),
						e.getMessage() == null ? e.toString() : e.getMessage());
			}
		}
		return models;
	}

	/**
	 * 查询在地图中出现人员列表
	 * 
	 * @return
	 */
	public List<BaseModel> searchPersons(String eventid, String name,
			LatLng cWestPoint, LatLng cEastPoint, LatLng dWestPoint,
			LatLng dEastPoint, List<LatLng> latLngs, int radius) {
		// cWestPoint supplies the minimum longitude and the maximum latitude, and cEastPoint
		// supplies the maximum longitude and the minimum latitude, so the pair must be the
		// north-west and south-east corners. For example, west (30.7, 104.0) and east (30.6,
		// 104.1) give minx 104.0, maxx 104.1, miny 30.6 and maxy 30.7. Both must be non-null
		// because they are read without any check.
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("eventid", eventid);
		request.put("name", name);

		// 圈定框地理坐标
		request.put("minx", cWestPoint.longitude + "");
		request.put("miny", cEastPoint.latitude + "");
		request.put("maxx", cEastPoint.longitude + "");
		request.put("maxy", cWestPoint.latitude + "");

		// 当地图被拖动过，传递拖动后的地理坐标
		if (dWestPoint != null) {
			// Only dWestPoint is tested, so when it is non-null dEastPoint is read as well and
			// must also be non-null. The corners map to keys the same way as in the box above.
			request.put("dminx", dWestPoint.longitude + "");
			request.put("dmaxx", dEastPoint.longitude + "");
			request.put("dminy", dEastPoint.latitude + "");
			request.put("dmaxy", dWestPoint.latitude + "");
		}

		// 当地图被拖动并且是查找圆形范围内，传递圆点及半径
		if (dWestPoint != null && latLngs.size() == 1) {
			// These keys are added only when the map has been dragged and latLngs holds exactly
			// one point, which is used as the circle's centre. latLngs is read only if dWestPoint
			// is non-null, so it may be null when dWestPoint is null.
			request.put("centerx", latLngs.get(0).longitude + "");
			request.put("centery", latLngs.get(0).latitude + "");
			request.put("radius", radius + "");
		}
		return getModelList(I_SEARCH_PERSONS, request);
	}

	/***
	 * 分页搜索事件现场人员列表
	 * 
	 * @param eventid
	 * 
	 * @param name
	 * @param pageNo
	 * @return
	 */
	public List<BaseModel> getPersonsList(String eventid, String name,
			int pageNo) {
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("pageSize", "15");
		request.put("pageNo", pageNo + "");
		request.put("eventid", eventid);
		// name must not be null, because equals is called on it. An empty name is stored as a null
		// value, which HashMap allows, rather than as "".
		request.put("personName", name.equals("") ? null : name);
		return getModelList(I_LST_PERSONS, request);
	}

	/**
	 * 得到事件现场人员总数
	 * 
	 * @param eventid
	 * @return
	 */
	public String getPersonCount(String eventid) {
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("eventid", eventid);
		// Returns the reply text as it arrives; callers parse the count themselves.
		return getText(I_CNT_PERSONS, request);
	}

	/**
	 * 各个事件的数量
	 * 
	 * @return
	 */
	public List<BaseModel> getEventNums() {

		// Uses the same path as getEventListNums, but builds its own map. It also adds areaisn
		// (falling back to "0") and the start and end values from getMsOfThisDay(1).
		HashMap<String, String> request = new HashMap<String, String>();

		request.put("userid", ShareUtil.getString(mContext, "PASSNAME",
				"userid", ""));
		request.put("orgid",
				ShareUtil.getString(mContext, "PASSNAME", "orgid", ""));
		request.put(
				"areaisn",
				ShareUtil.getString(mContext, "PASSNAME", "areaisn", "0"));
		request.put("start", DateUtil.getMsOfThisDay(1));
		request.put("end", DateUtil.getMsOfThisDay(1));
		return getModelList(I_EVENTLIST_NUMS, request);
	}

	/**
	 * getEventListPagenums(分页头部信息)(执法几call)
	 */
	public List<BaseModel> getEventListNums(HashMap<String, String> request) {
		// Fills userid and orgid into the caller's map and sends the rest of it unchanged, to the
		// same path as getEventNums.
		request.put("userid", ShareUtil.getString(mContext, "PASSNAME",
				"userid", ""));
		request.put("orgid",
				ShareUtil.getString(mContext, "PASSNAME", "orgid", ""));

		return getModelList(I_EVENTLIST_NUMS, request);
	}

	/**
	 * 得到事件列表
	 */
	public List<BaseModel> getEventList(Map<String, String> request) {
		// Same path as getMainData, but everything except userid and orgid, including paging,
		// comes from the caller's map.
		request.put("userid", ShareUtil.getString(mContext, "PASSNAME",
				"userid", ""));
		request.put("orgid",
				ShareUtil.getString(mContext, "PASSNAME", "orgid", ""));

		return getModelList(I_GET_EVENTLIST, request);
	}

	/**
	 * getInfromLists(信息发布列表)（政府端，执法几call）
	 */
	public BaseModel getInformList() {
		HashMap<String, String> request = new HashMap<String, String>();
		// Reads rank and areacode from the preferences instead of userid. The time window runs
		// from getMsOfThisDay(0) to getMsOfThisDay(1).
		request.put("rank",
				ShareUtil.getString(mContext, "PASSNAME", "rank", ""));
		request.put(
				"areacode",
				ShareUtil.getString(mContext, "PASSNAME", "areacode", ""));
		request.put("start", DateUtil.getMsOfThisDay(0));
		request.put("end", DateUtil.getMsOfThisDay(1));
		return getModel(I_HOME_INFORM_LIST, request);
	}

	/***
	 * getReportDepts（上报路径及接收人员）(执法几call)
	 * 
	 */
	public List<BaseModel> getReportDepts(String searchStr, String requestName,
			int pageNo) {
		HashMap<String, String> request = new HashMap<String, String>();
		// Caller-supplied search text and requestName are sent with a fixed page size of 10.
		request.put("search", searchStr);
		request.put("requestName", requestName);
		request.put("pageSize", "10");
		request.put("pageNo", pageNo + "");
		return getModelList(I_REPORT_DEPTS, request);
	}

	/**
	 * eventstateadd(事件状态报送)(执法几call)
	 */
	public BaseModel eventStatusAdd(HashMap<String, String> request) {
		// Stamps the report with the current time and the stored usernameCN before sending. Both
		// overwrite any values the caller put under these keys.
		request.put("eventSituation.reporttime", DateUtil.getCurrentTime());
		request.put(
				"eventSituation.reportor",
				ShareUtil.getString(mContext, "PASSNAME", "usernameCN",
						""));
		return getModel(E_EVENT_STATUS_ADD, request);
	}

	/**
	 * 得到事态上报的详细信息
	 * 
	 * @param id
	 * @return
	 */
	public BaseModel getEventSituationInfo(String id) {
		HashMap<String, String> mapResult = new HashMap<String, String>();
		mapResult.put("id", id);
		return getModel(I_EVENT_SITUATION_INFO, mapResult);
	}

	/**
	 * 得到图片
	 * 
	 * @param request
	 * @return
	 */
	public String getFile(HashMap<String, String> request) {
		try {
			// Each value is URL-encoded as UTF-8 before it is stored. The three puts run in order,
			// so if one encoding call throws, the keys set before it stay in the map and the
			// request is still sent.
			request.put("sys_code", URLEncoder.encode(ShareUtil.getString(mContext, "PASSNAME",
					"code", ""), "utf-8"));
			request.put("sys_imei", URLEncoder.encode(PhoneUtil.getInstance().getImei(
					mContext), "utf-8"));
			request.put("sys_loginName", URLEncoder.encode(ShareUtil.getString(mContext, "PASSNAME",
					"username", ""), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset that every Java platform must support, so this branch is not
			// reached for the "utf-8" name used above.
			e.printStackTrace();
		}
		return getText(I_GETFILE, request);
	}

	/**
	 * 发送坐标
	 * 
	 * @param request
	 * @return
	 */
	public String sendPos(HashMap<String, String> request) {
		// Both personGPS.code and personGPS.personid are filled from the stored userid, and
		// createtime comes from the current time. The caller supplies the position fields.
		request.put("personGPS.code", ShareUtil.getString(mContext, "PASSNAME",
				"userid", ""));
		request.put("personGPS.personid", ShareUtil.getString(mContext, "PASSNAME",
				"userid", ""));
		request.put("personGPS.createtime", DateUtil.getCurrentTime());
		return getText(I_SENDPOS, request);
	}

	/**
	 * 得到应急事件一级分类和数量
	 * 
	 * @param request
	 * @return
	 */
	public BaseModel getEmergencyTypeAndNums(HashMap<String, String> request) {
		return getModel(I_EVENT_EMERGENCY_TYPE_AND_NUM, request);
	}

	/**
	 * 得到应急一级菜单下的事件
	 * 
	 * @return
	 */
	public List<BaseModel> getEmergencys(HashMap<String, String> request) {
		return getModelList(I_EVENT_EMERGENCYS, request);

	}

	/**
	 * 得到应急事件管理页面数据
	 * 
	 * @param request
	 * @return
	 */
	public List<BaseModel> getEventManagements(HashMap<String, String> request) {
		request.put("userid", ShareUtil.getString(mContext, "PASSNAME",
				"userid", ""));
		request.put("orgid",
				ShareUtil.getString(mContext, "PASSNAME", "orgid", ""));
		// Forces pageSize to 10, replacing any value the caller set; the page number still comes
		// from the caller.
		request.put("pageSize", "10");
		return getModelList(I_EVENT_MANAGEMENTS, request);
	}

	/**
	 * 得到待办事件数目
	 * 
	 * @param request
	 * @return
	 */
	public String getToDoSize(HashMap<String, String> request) {
		// Adds orgid and userid to the caller's map and returns the raw reply text, which callers
		// read as the number of pending events.
		request.put("orgid",
				ShareUtil.getString(mContext, "PASSNAME", "orgid", ""));
		request.put("userid", ShareUtil.getString(mContext, "PASSNAME",
				"userid", ""));
		return getText(I_GET_TODO_EVENT_SIZE, request);
	}

	/**
	 * 得到事件处置
	 * 
	 * @param eventid
	 * @param srctype
	 * @return
	 */
	public BaseModel getEventHandleDetail(String eventid, String srctype) {
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("eventid", eventid);
		request.put("srctype", srctype);
		return getModel(I_GET_EVENT_HANDLE_DETAIL, request);

	}

	/**
	 * 得到单个任务的详细信息
	 * 
	 * @param taskid
	 * @return
	 */
	public BaseModel getHandleDetail(String taskid) {
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("taskid", taskid);
		return getModel(I_GET_HANDLE_DETAIL, request);

	}

	/**
	 * 获取处置结果
	 * @param request
	 * @return
	 */
	public BaseModel getHandleResult(HashMap<String, String> request){
		// dispby and operator both receive the stored userid.
		request.put("orgid",
				ShareUtil.getString(mContext, "PASSNAME", "orgid", ""));
		request.put("dispby", ShareUtil.getString(mContext, "PASSNAME", "userid", ""));
		request.put("operator", ShareUtil.getString(mContext, "PASSNAME", "userid", ""));
		// Sends a full address as a parameter value, built by joining the HttpUtil.getPCURL()
		// prefix with a submit path.
		request.put("url",HttpUtil.getPCURL() + "jfs/ecapp/cac/CacInterfaceCtr/submit");
		return getModel(I_GET_HANDLE_RESULT, request);
	}

	/**
	 * 得到事件类型
	 * 
	 * @return
	 */
	public List<BaseModel> getEventTypes() {
		// Passes null for the parameters, because this endpoint is called without any.
		return getModelList(E_EVENT_TYPES, null);
	}

	/***
	 * 改变任务状态
	 * 
	 * @param id
	 * @param state
	 * @return
	 */
	public String changeTaskState(String id, String state) {
		// Builds a fresh map holding only id and state, and returns the reply as raw text.
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("id", id);
		request.put("state", state);
		return getText(E_EVENT_TASK_STATE, request);
	}

	/**
	 * 事件续报
	 * @param request
	 */
	public String eventContinue(HashMap<String, String> request){
		// Sends the caller's map unchanged; no user or time fields are added.
		return getText(E_EVENT_CONTINUE, request);

	}

	/**
	 * 获取首页显示数据
	 *
	 * @return
	 */
	public BaseModel mainCount() {
		// Collects four stored user fields, each falling back to "", for the summary counts shown
		// on the home screen.
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("userid",ShareUtil.getString(mContext.getApplicationContext(), "PASSNAME", "userid",""));
		requestMap.put("contactid",ShareUtil.getString(mContext.getApplicationContext(),"PASSNAME","contactid",""));
		requestMap.put("orgid", ShareUtil.getString(mContext.getApplicationContext(), "PASSNAME", "orgid", ""));
		requestMap.put("func",ShareUtil.getString(mContext.getApplicationContext(),"PASSNAME","func",""));
		return getModel(MAIN_NUMS, requestMap);
	}
}
