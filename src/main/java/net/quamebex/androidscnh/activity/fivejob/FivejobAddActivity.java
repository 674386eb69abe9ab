/*
 * Creates or edits one check record made of scored checklist groups and their child items. It
 * loads the checklist, and the stored record when an id is passed, and lets the user pick the
 * responsible unit, the checkers, the location and per-item photos. init binds the views, fills in
 * defaults and starts GetConts, which refills the shared groups and childs lists that ExlvAdapter
 * draws. save and submit both go through saveData, with status 0 or 1; saveData flattens the form
 * into entity and starts SaveTask. A temporary save keeps the screen open and stores the returned
 * id, so later saves update the same record.
 */
package net.quamebex.androidscnh.activity.fivejob;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.android.gps.bean.GpsPoint;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.patrol.CmSelectActivity;
import net.quamebex.androidscnh.activity.patrol.PersonSelectActivity;
import net.quamebex.androidscnh.adapter.ExlvAdapter;
import net.quamebex.androidscnh.service.FivejobService;
import net.norbenix.base.BaseAsyncTask;
import net.norbenix.util.AnimationUtil;
import net.norbenix.util.BaseModel;
import net.norbenix.util.CheckFormUtil;
import net.norbenix.util.DateUtil;
import net.norbenix.util.HttpUtil;
import net.norbenix.util.ShareUtil;
import net.norbenix.util.StringUtil;
import net.norbenix.view.LoadDialog;

import org.json.JSONException;

/**
 * 门前五包检查的新增与编辑
 */

public class FivejobAddActivity extends BaseActivity {

    /**
     * Request codes for the unit and person pickers; both pickers report success with result code
     * 1 rather than RESULT_OK.
     */
    private static final int PERSON = 2;
    private static final int DUTYORG = 1;
    @BindView(R.id.et_org)
    TextView etOrg;
    @BindView(R.id.et_address)
    EditText etAddr;
    @BindView(R.id.btn_submit)
    TextView btnSubmit;
    @BindView(R.id.tvTopTitle)
    TextView tvTitle;
    @BindView(R.id.exlv)
    ExpandableListView exlv;
    @BindView(R.id.btn_entpsel)
    LinearLayout llEntp;
    private FivejobService mService;
    private String id;
    /**
     * Form fields sent by SaveTask, keyed by server parameter name. The map lives across saves, so
     * ids and coordinates set earlier are sent again.
     */
    private HashMap<String, String> entity = new HashMap<>();
    private CheckFormUtil cf;
    private boolean isSave;//是否暂存过
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_check_org)
    TextView tvCkOrg;
    @BindView(R.id.tv_person)
    TextView tvPerson;
    /**
     * childs.get(i) holds the child items of groups.get(i). The adapter keeps these same list
     * objects, so GetConts clears and refills them in place instead of replacing them.
     */
    List<List<BaseModel>> childs = new ArrayList<>();
    List<BaseModel> groups = new ArrayList<>();
    private ExlvAdapter mAdapter;
    private LoadDialog imgDialog;//显示上传图片的loading框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fiveobj_add);
        mService = new FivejobService(this);
        cf = new CheckFormUtil(instance);
        init();
        setListener();
    }

    private void init() {
        // A null id means a new record; otherwise the stored record is loaded and its id is sent
        // with every save.
        id = getIntent().getStringExtra("id");
        ButterKnife.bind(this);
        addForm();
        tvTitle.setText("门前五包检查");
        // Status "1" marks an already submitted record: the submit bar is hidden and the adapter
        // is built with false as its last argument instead of true.
        if ("1".equals(getIntent().getStringExtra("status"))) {
            findViewById(R.id.ll_submit).setVisibility(View.GONE);
            mAdapter = new ExlvAdapter(childs, groups, instance, false);
        } else {
            mAdapter = new ExlvAdapter(childs, groups, instance, true);
        }
        exlv.setAdapter(mAdapter);
        // GetConts is started after the adapter is set, because it refills the adapter's lists and
        // then notifies it.
        new GetConts().execute();
        //初始化数据
        if (id == null) {
            // A new record defaults to the current time cut to 16 characters, the signed-in user's
            // org and the user as checker, all read from the PASSNAME shared preferences.
            tvDate.setText(StringUtil.subStr(DateUtil.getCurrentTime(), 16));
            tvCkOrg.setText(ShareUtil.getString(instance, "PASSNAME", "orgname", ""));
            entity.put("dfScCheck.orgid", ShareUtil.getString(instance, "PASSNAME", "orgid", ""));
            tvPerson.setText(ShareUtil.getString(instance, "PASSNAME", "usernameCN", ""));
        } else {
            entity.put("dfScCheck.id", id);
        }
    }

    private void addForm() {
        // Each field is registered as required along with its prompt; checkWellFormed in saveData
        // enforces these before anything is sent.
        cf.addText(etOrg, "请输入责任单位！", true);
        cf.addText(etAddr, "请输入单位地址！", true);
        cf.addText(tvDate, "请输入巡查日期！", true);
        cf.addText(tvCkOrg, "请输入巡查单位！", true);
        cf.addText(tvPerson, "请输入巡查人员！", true);
    }

    public void save(View view) {
        // Status 0 marks a temporary save; SaveTask reads it back to decide whether to stay on
        // screen.
        entity.put("dfScCheck.status", "0");
        AnimationUtil.aniZoomIn(view);
        saveData();
    }

    private void saveData() {
        if (!cf.checkWellFormed(false)) {
            return;
        }
        // Without the loaded checklist there are no group scores to send.
        if (groups.size() < 5) {
            toastShort("保存失败");
            return;
        }
        // Only a final submit disables the submit button, so temporary saves can be repeated.
        if ("1".equals(entity.get("dfScCheck.status"))) {
            setBtnDisable(btnSubmit);
        }
        entity.put("dfScCheck.unit_name", etOrg.getText().toString());
        entity.put("dfScCheck.unit_addr", etAddr.getText().toString());
        entity.put("dfScCheck.check_dt", tvDate.getText().toString());
        entity.put("dfScCheck.organ", tvCkOrg.getText().toString());
        entity.put("dfScCheck.checkers", tvPerson.getText().toString());
        entity.put("dfScCheck.creatorid", ShareUtil.getString(instance, "PASSNAME", "userid", ""));
        // Group scores are read by position, so the checklist must have at least five groups in
        // this order.
        entity.put("dfScCheck.hjwsfs", groups.get(0).getStr("newscore"));
        entity.put("dfScCheck.srzxfs", groups.get(1).getStr("newscore"));
        entity.put("dfScCheck.lhghfs", groups.get(2).getStr("newscore"));
        entity.put("dfScCheck.lmzjfs", groups.get(3).getStr("newscore"));
        entity.put("dfScCheck.wmcdfs", groups.get(4).getStr("newscore"));
        // The total is the sum of every group's newscore, formatted to one decimal; for example
        // 18, 20, 19.5, 20 and 20 give "97.5".
        double zfs = 0;
        for (BaseModel bm : groups) {
            zfs += bm.getDouble("newscore");
        }
        entity.put("dfScCheck.zfs", String.format("%.1f", zfs));
        // count numbers the children across all groups, so the server gets one flat indexed list.
        // With groups of 3 and 2 items, the second group's first item becomes groupCk[3].
        int count = 0;
        for (int i = 0; i < childs.size(); i++) {
            for (int k = 0; k < childs.get(i).size(); k++) {
                String pre = "groupCk[" + count + "].";
                count++;
                // The id key is left out for children that have no id.
                if (!ifEmpty(childs.get(i).get(k).getStr("id"))) {
                    entity.put(pre + "id", childs.get(i).get(k).getStr("id"));
                }
                // Missing values fall back to an empty detail, a score of "0" and a result of "0".
                entity.put(pre + "chk_detail", ifnull(childs.get(i).get(k).getStr("name"), ""));
                entity.put(pre + "chk_score", ifnull(childs.get(i).get(k).getStr("newscore"), "0"));
                entity.put(pre + "checkitem_id", childs.get(i).get(k).getStr("checkitem_id"));
                entity.put(pre + "chk_result", ifnull(childs.get(i).get(k).getStr("selected"), "0"));

                // The adapter keeps photos picked in this session per child under the key
                // "group_child", for example "1_2". If a child has an entry, its manager supplies
                // the attachment ids; otherwise the ids loaded with the record are sent again.
                if (mAdapter.getSelectMap().get(i + "_" + k) != null)
                    entity.put(pre + "attachids", mAdapter.getSelectMap().get(i + "_" + k).getAttachIds());
                else entity.put(pre + "attachids", ifnull(childs.get(i).get(k).getStr("attachids"), ""));
            }
        }
        new SaveTask(instance).execute();
    }

    public void submit(View view) {
        // Status 1 is a final submit; on success SaveTask closes the screen.
        entity.put("dfScCheck.status", "1");
        AnimationUtil.aniZoomIn(view);
        saveData();
    }

    @Override
    public void fh(View view) {
        fh();
    }

    @Override
    public void onBackPressed() {
        fh();
        super.onBackPressed();
    }

    /**
     * RESULT_OK is set here only after a temporary save, because a successful submit sets it in
     * SaveTask.
     */
    private void fh() {
        if (isSave) {
            setResult(RESULT_OK);
        }
        finish();
    }
    //设置监听
    private void setListener() {
        llEntp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unit picker is asked to return the name attribute plus addr as an extra; the
                // DUTYORG branch reads both back.
                Intent it = new Intent(instance, CmSelectActivity.class);
                it.putExtra("attrName", "name");
                it.putExtra("extras", "addr");
                it.putExtra("title", "责任单位");
                it.putExtra("url", "jfs/ecssp/mobile/fivejob/fivejobCtr/getUnits");
                startActivityForResult(it, DUTYORG);
            }
        });
        findViewById(R.id.btn_personsel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(instance, PersonSelectActivity.class);
                it.putExtra("isPatrol", "1");
                startActivityForResult(it, PERSON);
            }
        });
        exlv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // Only one group stays open. Expanding group i collapses every other group and
                // marks i as selected, and the collapse listener clears that mark.
                for (int k = 0; k < mAdapter.getGroupCount(); k++) {
                    if (i != k) {
                        exlv.collapseGroup(k);
                    } else {
                        groups.get(k).set("selected", "1");
                    }
                }
            }
        });
        exlv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                groups.get(i).set("selected", "0");
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes CHOOSE_REQUEST and 1000 report success with RESULT_OK, while the picker
        // screens launched here use 1.
        switch (requestCode) {
            // Photo selection: the chosen list replaces the list of the adapter's current select
            // manager, new files are uploaded at once, and both views redraw.
            case PictureConfig.CHOOSE_REQUEST:
                if (resultCode == RESULT_OK) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    mAdapter.getSelectManager().setSelectList(selectList);
                    upLoadFiles();
                    mAdapter.getSelectManager().notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 1000:
                if (resultCode == RESULT_OK) {
                    // The address text comes from the returned point, but the coordinates are read
                    // from the GPS shared preferences.
                    GpsPoint point = (GpsPoint) data.getSerializableExtra("address");
                    etAddr.setText(point.getName());
                    entity.put("dfScCheck.gisy", ShareUtil.getString(getApplicationContext(), "GPS", "eventlatitude", ""));
                    entity.put("dfScCheck.gisx", ShareUtil.getString(getApplicationContext(), "GPS", "eventlongitude", ""));
                }
                break;
            case PERSON:
                if (resultCode == 1) {
                    String person = data.getStringExtra("name");
                    String per = ShareUtil.getString(instance, "PASSNAME", "usernameCN", "");
                    // The signed-in user always stays listed. If the picked names do not contain
                    // that user's name, it is put first, so user A picking "B,C" gives "A,B,C".
                    // contains is a substring match.
                    if (person.contains(per)) {
                        tvPerson.setText(person);
                    } else {
                        tvPerson.setText(per + "," + person);
                    }
                }
                break;
            case DUTYORG:
                if (resultCode == 1) {
                    // Picking a unit also replaces the address with the unit's own address.
                    etOrg.setText(data.getStringExtra("name"));
                    entity.put("dfScCheck.unit_id", data.getStringExtra("id"));
                    etAddr.setText(data.getStringExtra("addr"));
                }
                break;
            case 19:
                if (resultCode == 1) {
                    // Request code 19 updates both the shown checking organisation and the orgid
                    // that is sent.
                    tvCkOrg.setText(data.getStringExtra("nodeName"));
                    entity.put("dfScCheck.orgid", data.getStringExtra("nodeid"));
                }
                break;
        }

    }

    @Override
    public void upLoadFiles() {
        // 使用XUtils上传
        RequestParams params = new RequestParams();
        List<LocalMedia> oldList = mAdapter.getSelectManager().getSelectList();
        final List<LocalMedia> newList = new ArrayList<>();
        // Items that already have an id were uploaded earlier, so only items without one are sent.
        for (LocalMedia media : oldList) {
            if (media.getId() == null) {
                newList.add(media);
            }
        }
        if (newList.size() == 0) {
            return;
        }
        String uploadUrl = "jfs/ecssp/mobile/attachmentCtr/uploadFiles?" + requestCode.toString();
        for (int i = 0; i < newList.size(); i++) {
            if (newList.get(i).getId() == null) {
                String urlstring = (!StringUtil.isEmpty(newList.get(i).getCompressPath())) ?
                        newList.get(i).getCompressPath() : newList.get(i).getPath();
                File file = new File(urlstring);
                // A single file over 100 MB (1024 * 1024 * 100 = 104857600 bytes) stops the whole
                // upload, not just that file.
                if (file.exists() && file.isFile() && file.length() > 1024 * 1024 * 100) {
                    Log.e("Amy", "文件过大");
                    return;
                }
                // Part names follow each item's index in newList: file0, file1, and so on.
                params.addBodyParameter("file" + i, file);
            }
        }
        // The loading dialog is shown once there is something to send, and the answer closes it.
        imgDialog = new LoadDialog();
        imgDialog.show(getFragmentManager(), "附件上传中…");
        HttpUtils http = new HttpUtils(60000);
        http.send(HttpRequest.HttpMethod.POST,
                HttpUtil.getPCURL() + uploadUrl,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);

                    }

                    @Override
                    public void onFailure(HttpException error, String arg1) {
                        toastShort("附件上传失败:" + arg1);
                        imgDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        // A non-empty reply without sys_success is read as comma-separated ids in
                        // upload order. The i-th id goes to newList.get(i), so "a1,a2" gives the
                        // first two new files their ids. An empty reply is shown as a failure.
                        if (result.result.length() > 0 && !result.result.contains("sys_success")) {
                            String[] strs = result.result.split(",");
                            for (int i = 0; i < strs.length; i++) {
                                newList.get(i).setId(strs[i]);
                            }
                        } else {
                            toast("附件上传失败!", Toast.LENGTH_LONG);
                        }
                        imgDialog.dismiss();
                    }
                });
    }

    //获取基础内容的task
    private class GetConts extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // When editing, the request carries the record id; a new record sends a null map.
            if (id != null) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                return mService.getConts(map);
            }
            return mService.getConts(null);
        }

        @Override
        protected void onPostExecute(Object res) {
            super.onPostExecute(res);
            BaseModel result = (BaseModel) res;
            try {
                if (id != null && result.getStr("info") != null) {
                    // info holds the stored record fields. list holds the checklist groups, and
                    // each group's children is a JSON string that is parsed into childs at the
                    // same index.
                    BaseModel source = getObjInfo(result.getStr("info"));
                    entity.put("dfScCheck.unit_id", source.getStr("unit_id"));
                    tvCkOrg.setText(StringUtil.ifnull(source.getStr("organ")));
                    tvDate.setText(StringUtil.subStr(source.getStr("check_dt"), 16));
                    tvPerson.setText(StringUtil.ifnull(source.getStr("checkers")));
                    etAddr.setText(StringUtil.ifnull(source.getStr("unit_addr")));
                    etOrg.setText(StringUtil.ifnull(source.getStr("unit_name")));
                }
                List<BaseModel> tlist = getObjsInfo(result.getStr("list"));
                groups.clear();
                groups.addAll(tlist);
                childs.clear();
                for (int i = 0; i < tlist.size(); i++) {
                    String one = tlist.get(i).getStr("children");
                    childs.add(getObjsInfo(one));
                }
                //累加未选中子项的分数，得出一级的分数（新增时即满分）
                {
                    // A child counts when selected is empty or "0" and it has a score. For
                    // example, unselected children scored 2 and 3 plus a selected child scored 5
                    // give newscore "5.0".
                    for (int one = 0; one < groups.size(); one++) {
                        double newscore = 0;
                        for (int two = 0; two < childs.get(one).size(); two++) {
                            if ((StringUtil.isEmpty(childs.get(one).get(two).getStr("selected"))
                                    || "0".equals(childs.get(one).get(two).getStr("selected")))
                                    && !StringUtil.isEmpty(childs.get(one).get(two).getStr("score"))) {
                                newscore += childs.get(one).get(two).getDouble("score");
                            }
                        }
                        groups.get(one).set("newscore", String.format("%.1f", newscore));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    //暂存或提交的task
    private class SaveTask extends BaseAsyncTask {
        public SaveTask(Context context) {
            super(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return mService.save(entity);
        }

        @Override
        protected void onPostExecute(Object res) {
            super.onPostExecute(res);
            BaseModel result = (BaseModel) res;
            //更新数据
            if (result == null || !Boolean.TRUE.equals(result.getBoolean("success"))) {
                toastShort("保存失败，当前单位今日已经被检查");
                btnSubmit.setBackgroundResource(R.color.colorPrimary);
                btnSubmit.setClickable(true);
                return;
            }
            if ("0".equals(entity.get("dfScCheck.status"))) {
                //如果是暂存的情况下
                id = result.getStr("id");
                entity.put("dfScCheck.id", id);
                toastShort("暂存成功");
                isSave = true;
            } else {
                // RESULT_OK tells the caller a submit succeeded before the screen closes.
                setResult(RESULT_OK);
                finish();
                toastShort("提交成功");
            }

        }
    }
}
