/*
 * Builds the event-report form, where the user enters a title, address, ID number, category,
 * sub-category, level, responsible person and time limit, and the activity posts them to the
 * patrol endpoint. Picker results arrive through onActivityResult and the location callback and
 * are written into hashMap, the submission map that persists across every pick and every save
 * attempt. Choosing the top category or the level refills param and asks the service for a
 * deadline, which is shown in etLimit. When an eventid extra is present, the form is first filled
 * from the stored case, and the submission carries that id instead of fresh uploader details.
 * Saving runs on a worker thread and reports back through saveHandler, which closes the screen
 * with result 1 on success.
 */
package net.quamebex.androidscnh.activity.event;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quamebex.android.activity.pub.TreeListActivity;
import net.quamebex.android.base.BaseActivity;
import net.quamebex.android.gps.bean.GpsPoint;
import net.quamebex.android.util.IdCardUtil;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.contact.ContactGroupActivity;
import net.quamebex.androidscnh.service.AndroidService;
import net.norbenix.base.BaseAsyncTask;
import net.norbenix.util.AnimationUtil;
import net.norbenix.util.BaseModel;
import net.norbenix.util.CheckFormUtil;
import net.norbenix.util.DateUtil;
import net.norbenix.util.ShareUtil;
import net.norbenix.util.StringUtil;
import net.norbenix.view.TextDrawable;

import org.json.JSONException;

/**
 * 事件上报
 */
public class EventAddActivity extends BaseActivity {
    private AndroidService mService;
    private View parentView;
    @BindView(R.id.rl_duty)
    LinearLayout rlDuty;
    @BindView(R.id.et_limittime)
    TextDrawable etLimit;
    private EditText contentTV;
    private String saveResult = "";
    /**
     * Maps each level label shown in the picker to its dictionary value. LinkedHashMap keeps the
     * dictionary order, so the dialog lists levels as loaded, and submitData looks up the value
     * from the label currently in tvLevel.
     */
    HashMap<String, String> levevalueKeyMap = new LinkedHashMap<String, String>();
    private CheckFormUtil cf;
    private String eventTypeid = "";
    private String eventTypeName = "";
    /**
     * Created in postdata and dismissed by saveHandler; it stays null until the first save.
     */
    private ProgressDialog saveProgressDialog = null;
    private String addrStr = "";
    /**
     * Accumulates every field sent to the save endpoint. Entries are only added or overwritten,
     * never removed, so a value set by a picker, by GetInfo or by an earlier save (such as
     * caseTemp.isthrough) is still sent on later saves.
     */
    private HashMap<String, String> hashMap = new HashMap<String, String>();
    /**
     * Request for the deadline lookup, holding typedirid, level and incidenttime, which are filled
     * by the category and level pickers and by getOvertime.
     */
    private Map<String, String> param = new HashMap<String, String>();
    /**
     * Incident time used for the deadline lookup. It is the current time for a new event and is
     * replaced by the stored incidenttime when editing.
     */
    private String caseTime;
    private String eventid;// 编辑传入的key
    /**
     * Source type sent with the case. It is read from the intent, then set to 2 or 3 when the user
     * submits.
     */
    private String srctype;
    private String patrolid;
    private IdCardUtil idCardUtil;
    private EditText etIdcard, etEventName, etEventAddress;


    // UI
    private TextView tvSave;
    private TextView tvPerson;
    private TextView tvLow;
    private TextView tvLevel;
    private TextView clztTV;
    private TextView tvArea;
    /**
     * Runs on the main thread, so it can touch the dialog and finish the activity. A what of 1
     * means saved and 2 means failed, as posted by postdata.
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (saveProgressDialog != null) {
                saveProgressDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    // 显示成功
                    toast("保存成功", Toast.LENGTH_LONG);
                    Intent intent = new Intent();
                    // Result code 1 lets the caller tell a successful save from a plain back
                    // press.
                    setResult(1, intent);
                    finish();
                    break;
                case 2:
                    toast("保存失败", Toast.LENGTH_LONG);
                    btnSubmit.setBackgroundResource(R.color.colorPrimary);
                    btnSubmit.setClickable(true);
                    break;
                default:
                    break;
            }
        };
    };
    @BindView(R.id.rl_finish)
    LinearLayout rlFinish;
    @BindView(R.id.btn_submit)
    TextView btnSubmit;
    @BindView(R.id.ll_submit)
    LinearLayout llSub;
    @BindView(R.id.sc)
    ScrollView sc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mService = new AndroidService(instance);
        cf = new CheckFormUtil(instance);
        parentView = getLayoutInflater().inflate(R.layout.activity_event_add,
                null);
        setContentView(parentView);
        setTitle("事件上报");
        initdata();// 初始化数据
        init();// 获取视图
        initLocate();
        getMyLocation();
        addForm();

    }

    @Override
    protected void receiveLocation(BDLocation location) {
        super.receiveLocation(location);
        etEventAddress.setText(location.getAddrStr());
        hashMap.put("caseTemp.gisx", String.valueOf(location.getLongitude()));
        hashMap.put("caseTemp.gisy", String.valueOf(location.getLatitude()));
        new GetArea().execute();
    }

    /**
     * Opens the contact picker in selection mode; the choice comes back under request code 25.
     */
    public void personSelect(View view) {
        Intent intent = new Intent(instance, ContactGroupActivity.class);
        intent.putExtra("isSelect", true);
        startActivityForResult(intent, 25);
    }

    /**
     * Sub-categories are children of the chosen top category, so this picker opens only once
     * eventTypeid is set, either by request 21 or by GetInfo. The request code 10003 is also
     * passed as the code extra and is matched in onActivityResult.
     */
    public void lowTypeSelect(View view) {
        if (ifEmpty(eventTypeid)) {
            toastShort("请先选择事件大类");
            return;
        }
        Intent intent = new Intent(instance, TreeListActivity.class);
        intent.putExtra("title", "事件小类");
        intent.putExtra("parent", eventTypeid);
        intent.putExtra("code", 10003);
        intent.putExtra("url", "jfs/ecssp/mobile/patrol/patrolCtr/getEtype");
        startActivityForResult(intent, 10003);
    }

    private void init() {
        // Must run before the view lookups below and before any BindView field is used.
        ButterKnife.bind(instance);
        // When isthrough is 1, the finish and submit bars are hidden and the scroll view's bottom
        // margin, which makes room for them, is removed. The picture list is then set up through
        // initPicRecycleView instead of the picture selector.
        if ("1".equals(getIntent().getStringExtra("isthrough"))) {
            rlFinish.setVisibility(View.GONE);
            llSub.setVisibility(View.GONE);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) sc
                    .getLayoutParams();
            param.bottomMargin = 0;
            sc.setLayoutParams(param);
            RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recycler);
            initPicRecycleView(recyclerview, true);
        } else {
            initPicSelector();
        }
        etIdcard = (EditText) findViewById(R.id.et_idcard);
        tvSave = (TextView) findViewById(R.id.tv_save);
        tvPerson = (TextView) findViewById(R.id.tv_duty_person);
        tvLow = (TextView) findViewById(R.id.tv_lower_type);
        tvLevel = (TextView) findViewById(R.id.event_add_level);
        // Default level. submitData maps this label through levevalueKeyMap, so it must match a
        // label loaded by getDict for a level value to be sent.
        tvLevel.setText("一般");
        clztTV = (TextView) findViewById(R.id.event_add_clzt);
        contentTV = (EditText) findViewById(R.id.event_add_content1);
        etEventName = (EditText) findViewById(R.id.et_event_name);
        etEventAddress = (EditText) findViewById(R.id.et_event_address);
        tvArea = (TextView) findViewById(R.id.event_add_area);
        idCardUtil = new IdCardUtil("");
        // Validation happens only when the field loses focus and is non-empty, so an empty ID
        // number is never flagged here. Any isCorrect result other than 0 counts as invalid, and
        // the warning does not block saving.
        etIdcard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                idCardUtil.setIdCardNum(etIdcard.getText().toString());
                if (!hasFocus) {
                    if (etIdcard.getText().toString().length() > 0) {
                        IdCardUtil idc = new IdCardUtil(etIdcard.getText()
                                .toString());
                        if (idc.isCorrect() != 0) {
                            dialogToastNoCall("身份证格式错误！");
                        }
                    }
                }
            }
        });
    }

    public void levelSelect(View view) {
        // The dialog lists the keys in map order, and which indexes into the same array, so the
        // chosen label and its value stay paired.
        final String[] strs = levevalueKeyMap.keySet().toArray(
                new String[levevalueKeyMap.size()]);
        AlertDialog.Builder dialog = new AlertDialog.Builder(instance);
        dialog.setIcon(R.drawable.qq_dialog_default_icon).setTitle("请选择事件级别")
                .setItems(strs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tvLevel.setText(strs[which]);
                        param.put("level",
                                levevalueKeyMap.get(strs[which]));
                        // A new level can change the deadline, so the deadline is fetched again.
                        getOvertime();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void initdata() {
        // Taken before the edit lookup; GetInfo replaces it with the stored time when an eventid
        // is given.
        caseTime = DateUtil.getCurrentTime();
        getDict("CAC_CASE_LEVEL", levevalueKeyMap);
        srctype = getIntent().getStringExtra("srctype");
        patrolid = getIntent().getStringExtra("patrolid");
        eventid = getIntent().getStringExtra("eventid");
        // A non-null eventid switches the screen to edit mode: the case is loaded, and submitData
        // later sends caseTemp.id instead of uploader fields.
        if (eventid != null) {
            new GetInfo(instance).execute();
        }
    }

    /**
     * The deadline depends on the incident time plus whatever typedirid and level are already in
     * param; either may still be missing when the first of the two pickers is used.
     */
    private void getOvertime() {
        param.put("incidenttime", caseTime);
        new GetOverTime().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 checks RESULT_OK, while all other pickers signal success with result code
        // 1. Any other code leaves the form unchanged.
        switch (requestCode) {
            case 1000:// 定位
                if (resultCode == RESULT_OK) {
                    GpsPoint point = (GpsPoint) data.getSerializableExtra("address");
                    addrStr = point.getName();
                    etEventAddress.setText(addrStr);
                    // The coordinates come from the GPS preferences rather than the returned
                    // point, which only supplies the address name.
                    hashMap.put("caseTemp.gisy", ShareUtil.getString(
                            getApplicationContext(), "GPS", "eventlatitude", ""));
                    hashMap.put("caseTemp.gisx", ShareUtil.getString(
                            getApplicationContext(), "GPS", "eventlongitude", ""));
                    new GetArea().execute();
                }
                break;
            case 10003:// 事件小类
                if (resultCode == 1) {
                    hashMap.put("caseTemp.typeid",
                            data.getStringExtra("nodeid"));
                    tvLow.setText(data.getStringExtra("nodeName"));
                }
                break;
            case 20:// 事件归属
                if (resultCode == 1) {
                    hashMap.put("caseTemp.gridid",
                            data.getStringExtra("nodeid"));
                    tvArea.setText(data.getStringExtra("nodeName"));
                }
                break;
            case 21:// 事件大类
                if (resultCode == 1) {
                    // Changing the top category stores it for the sub-category picker and the
                    // submission, then refreshes the deadline. The sub-category text and typeid
                    // chosen earlier are left as they were.
                    eventTypeid = data.getStringExtra("nodeid");
                    eventTypeName = data.getStringExtra("nodeName");
                    clztTV.setText(eventTypeName);
                    param.put("typedirid", eventTypeid);
                    getOvertime();
                }
                break;
            case 25:// 上报责任人
                if (resultCode == 1) {
                    // The reporting handler is always the logged-in user from preferences, while
                    // the duty fields come from the picked contact.
                    hashMap.put("handler", ShareUtil.getString(
                            getApplicationContext(), "PASSNAME", "usernameCN",
                            ""));
                    hashMap.put("handlertel", ShareUtil.getString(
                            getApplicationContext(), "PASSNAME",
                            "mobile_In_clound", ""));
                    hashMap.put("caseTemp.dutymanid",
                            data.getStringExtra("personid"));
                    hashMap.put("caseTemp.dutyorgid",
                            data.getStringExtra("orgid"));
                    hashMap.put("caseTemp.dutytel",
                            data.getStringExtra("called"));
                    String person = "";
                    // The display text is orgname--name, so org A and person B shows A--B. With no
                    // name the field is cleared, which also lifts the time-limit requirement in
                    // checkifstop.
                    if (!ifEmpty(data.getStringExtra("name"))) {
                        person = ifnull(data.getStringExtra("orgname"), "") + "--"
                                + ifnull(data.getStringExtra("name"), "");
                    }
                    tvPerson.setText(person);

                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same as save, but marks the case as handled on the spot by setting isthrough to 1. That
     * entry stays in hashMap for any later save.
     */
    public void caseFinish(View v) {
        AnimationUtil.aniZoomIn(v);
        if (checkifstop(false)) {
            return;
        }
        hashMap.put("caseTemp.isthrough", "1");
        submitData("0");
    }

    public void save(View v) {
        AnimationUtil.aniZoomIn(v);
        if (checkifstop(false)) {
            return;
        }
        submitData("0");
    }

    /**
     * Submit runs the stricter form check (type true) and sends optStr 1; save and caseFinish send
     * 0.
     */
    public void submit(View v) {
        AnimationUtil.aniZoomIn(v);
        if (checkifstop(true)) {
            return;
        }
        submitData("1");
    }

    private void submitData(String optStr) {
        // Only a submit derives srctype, giving 2 when a duty person is shown and 3 otherwise, and
        // only a submit requires a longitude in hashMap. The button is disabled only after those
        // checks pass, so a missing location leaves it usable.
        if ("1".equals(optStr)) {
            if (tvPerson.getText().toString().length() > 0) {
                srctype = "2";
            } else {
                srctype = "3";
            }
            if (isEmpty(hashMap.get("caseTemp.gisx"))) {
                dialogToastNoCall("请点击定位获取位置！");
                return;
            }
            setBtnDisable(btnSubmit);
        }
        // The fields below are refreshed from the views on every call, overwriting values from
        // earlier attempts.
        hashMap.put("caseTemp.attachids", getAttachIds());
        hashMap.put("patrolId", patrolid);
        hashMap.put("srctype", srctype);
        hashMap.put("optStr", optStr);
        hashMap.put("caseTemp.casetype", "1");
        // Looks up the value by its label; a label not present in the dictionary sends null.
        hashMap.put("caseTemp.levelid",
                levevalueKeyMap.get(tvLevel.getText().toString()));// 等级
        hashMap.put("caseTemp.casetitle", etEventName.getText().toString());
        hashMap.put("caseTemp.partyidcard", etIdcard.getText().toString());
        hashMap.put("caseTemp.position", etEventAddress.getText().toString());
        hashMap.put("caseTemp.typedirid", eventTypeid);
        hashMap.put("caseTemp.casedesc", contentTV.getText().toString());
        hashMap.put("caseTemp.depttime", etLimit.getText().toString());
        // For a new event, the uploader, creator and incident time come from the logged-in user
        // and the current clock. When editing, GetInfo has already put the stored values into
        // hashMap.
        if (eventid == null) {
            hashMap.put("caseTemp.uploadmancompany", ShareUtil.getString(
                    getApplicationContext(), "PASSNAME", "orgname", ""));
            hashMap.put("caseTemp.uploadman", ShareUtil.getString(instance,
                    "PASSNAME", "usernameCN", ""));
            hashMap.put("caseTemp.uploadmanid", ShareUtil.getString(instance,
                    "PASSNAME", "userid", ""));
            String phone = ShareUtil.getString(
                    instance, "PASSNAME", "mobile_In_clound", "");
            // The uploader phone is sent only when the preferences hold a non-empty one.
            if (phone != null && !phone.equals("")) {
                hashMap.put("caseTemp.uploadmantel", ifnull(phone, ""));
            }
            // The receiving department and person are filled only for srctype 2, which means
            // either a duty person was shown on submit or 2 came from the intent.
            if ("2".equals(srctype)) {
                hashMap.put("caseTemp.recivedpt", ShareUtil.getString(instance,
                        "PASSNAME", "orgname", ""));
                hashMap.put("caseTemp.recivemanid", ShareUtil.getString(instance,
                        "PASSNAME", "userid", ""));
                hashMap.put("caseTemp.reciveman", ShareUtil.getString(instance,
                        "PASSNAME", "usernameCN", ""));
            }
            hashMap.put("caseTemp.createby", ShareUtil.getString(instance,
                    "PASSNAME", "usernameCN", ""));
            hashMap.put("caseTemp.incidenttime", DateUtil.getCurrentTime());
        } else {
            hashMap.put("caseTemp.id", eventid);
        }
        hashMap.put("orgIsn", ShareUtil.getString(instance, "PASSNAME",
                "orgIsn", ""));

        postdata(hashMap);
    }

    /**
     * Network I/O must stay off the main thread, so the post runs on a new thread and every
     * outcome becomes a Message for saveHandler. The dialog is cancelable, so the user can dismiss
     * it while the request is still running.
     */
    private void postdata(final HashMap<String, String> entity) {
        saveProgressDialog = ProgressDialog.show(instance, "提示", "正在保存...");
        saveProgressDialog.setCancelable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    saveResult = mService.connServerForResultPost(
                            "jfs/ecssp/mobile/patrol/patrolCtr/addEventOpt", entity);
                } catch (Exception e) {
                    msg.what = 2;
                    saveHandler.sendMessage(msg);
                    return;
                }
                // An empty reply counts as failure. A reply that cannot be parsed is logged and
                // leaves superMode null, which also ends as failure. Success is recognised only by
                // a success entry of true in the parsed model.
                if (saveResult.length() > 0) {
                    BaseModel superMode = null;
                    try {
                        superMode = getObjInfo(saveResult);
                    } catch (JSONException e) {
                        Log.e("mars",
                                e.getMessage() == null ? e.toString() : e
                                        .getMessage());
                    }
                    if (superMode != null
                            && Boolean.TRUE.equals(superMode.getBoolean("success"))) {
                        msg.what = 1;
                        saveHandler.sendMessage(msg);
                    } else {
                        msg.what = 2;
                        saveHandler.sendMessage(msg);
                    }
                } else {
                    // 无返回值
                    msg.what = 2;
                    saveHandler.sendMessage(msg);
                }
            };
        }).start();
    }

    /**
     * Registers the fields that checkWellFormed checks, with their messages. The flag is true for
     * the two text inputs and false for the picker labels.
     */
    private void addForm() {
        cf.addText(etEventName, "请输入事件名称！", true);
        cf.addText(etEventAddress, "请输入事发地址!", true);
        cf.addText(clztTV, "请选择事件大类！", false);
        cf.addText(tvLow, "请选择事件小类！", false);
        cf.addText(tvLevel, "请选择事件级别！", false);
    }

    /**
     * Returns true when saving must stop. A shown duty person requires a time limit, which is
     * checked first and shown with an error animation; otherwise the form rules decide, with type
     * passed through to checkWellFormed.
     */
    private Boolean checkifstop(boolean type) {
        if (tvPerson.getText().toString().length() > 0
                && etLimit.getText().toString().length() == 0) {
            errorAni(etLimit);
            dialogToastNoCall("请输入办理时限！");
            return true;
        }
        if (!cf.checkWellFormed(type)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the shared param on a background thread, so param should not change while the task
     * runs. A null result leaves etLimit untouched.
     */
    private class GetOverTime extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return mService.getOverTime(param);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            BaseModel re = (BaseModel) result;
            if (re != null) {
                etLimit.setText(StringUtil.subStr(re.getStr("time"), 16));
            }
        }

    }

    /**
     * Resolves the grid area on a background thread after a location change. A non-empty areacode
     * overwrites caseTemp.gridid and the area label.
     */
    private class GetArea extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return mService.getArea();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            BaseModel re = (BaseModel) result;
            if (!ifEmpty(re.getStr("areacode"))) {
                hashMap.put("caseTemp.gridid", re.getStr("areacode"));
                tvArea.setText(re.getStr("areaname"));
            }
        }

    }

    /**
     * Loads an existing case by eventid and copies it into both the views and hashMap, so an edit
     * resends the stored uploader, creator, incident time, category and grid.
     */
    private class GetInfo extends BaseAsyncTask {

        public GetInfo(Context context) {
            super(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return mService.getCaseInfo(eventid);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            BaseModel re = (BaseModel) result;
            setEditPic(re.getStr("attachids"));
            hashMap.put("caseTemp.uploadmancompany",
                    re.getStr("uploadmancompany"));
            hashMap.put("caseTemp.uploadman", re.getStr("uploadman"));
            hashMap.put("caseTemp.uploadmanid", re.getStr("uploadmanid"));
            if ("2".equals(srctype)) {
                hashMap.put("caseTemp.recivedpt", re.getStr("recivedpt"));
                hashMap.put("caseTemp.recivemanid", re.getStr("recivemanid"));
                hashMap.put("caseTemp.reciveman", re.getStr("reciveman"));
            }
            hashMap.put("caseTemp.createby", re.getStr("createby"));
            hashMap.put("caseTemp.incidenttime", re.getStr("incidenttime"));
            // Keeps the stored incident time, so a later deadline lookup uses it instead of the
            // time the screen was opened.
            caseTime = re.getStr("incidenttime");
            // Sets the top category so the sub-category picker opens and submitData sends it.
            eventTypeid = re.getStr("typedirid");
            etIdcard.setText(StringUtil.ifnull(re.getStr("partyidcard"), ""));
            etEventName.setText(StringUtil.ifnull(re.getStr("casetitle"), ""));
            contentTV.setText(StringUtil.ifnull(re.getStr("casedesc"), ""));
            etEventAddress.setText(StringUtil.ifnull(re.getStr("position"), ""));
            // Coordinates are copied only when a latitude is stored; otherwise a later location
            // fix must supply them before submit.
            if (!ifEmpty(re.getStr("gisy"))) {
                hashMap.put("caseTemp.gisy", re.getStr("gisy"));// 现场纬度
                hashMap.put("caseTemp.gisx", re.getStr("gisx"));
            }
            clztTV.setText(StringUtil.ifnull(re.getStr("typedirname"), ""));
            tvLow.setText(StringUtil.ifnull(re.getStr("typename"), ""));
            hashMap.put("caseTemp.typeid", re.getStr("typeid"));
            // Only the label is restored; the level value sent on save is looked up from this
            // label in levevalueKeyMap.
            tvLevel.setText(StringUtil.ifnull(re.getStr("levelname"), ""));
            tvArea.setText(StringUtil.ifnull(re.getStr("areaname"), ""));
            hashMap.put("caseTemp.gridid", re.getStr("gridid"));
            // As with request 25, the handler is the current user, not the stored one.
            hashMap.put("handler", ShareUtil.getString(getApplicationContext(),
                    "PASSNAME", "usernameCN", ""));
            hashMap.put("handlertel", ShareUtil.getString(
                    getApplicationContext(), "PASSNAME", "mobile_In_clound",
                    ""));
            hashMap.put("caseTemp.dutymanid", StringUtil.ifnull(re.getStr("dutymanid")));
            hashMap.put("caseTemp.dutyorgid", StringUtil.ifnull(re.getStr("dutyorgid")));
            hashMap.put("caseTemp.dutytel", StringUtil.ifnull(re.getStr("dutytel")));
            String person = "";
            // Uses the same orgname--name format as the contact picker, and leaves the field empty
            // when no duty person is stored.
            if (!ifEmpty(re.getStr("dutyman"))) {
                person = ifnull(re.getStr("dutyorg"), "") + "--"
                        + ifnull(re.getStr("dutyman"), "");
            }
            tvPerson.setText(person);
            etLimit.setText(ifnull(re.getStr("depttime"), ""));
        }
    }
}
