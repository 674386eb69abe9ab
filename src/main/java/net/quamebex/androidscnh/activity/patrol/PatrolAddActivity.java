/*
 * Shows a form for creating or editing a daily patrol record, with a list of the events attached
 * to it. The pickers and text views fill the shared map `entity` with `dailyPatrol.*` parameters.
 * `Post` copies the text fields into that map and sends it through `PatrolService`, with status 0
 * for a draft save and 1 for the final submit. `GetItem` loads an existing record by id or task id
 * and refills both the form and `eventList`. Returning from the event screens or deleting an event
 * runs `GetItem` again, so the list always comes from the server.
 */
package net.quamebex.androidscnh.activity.patrol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.event.EventAddActivity;
import net.quamebex.androidscnh.activity.event.EventHandleActivity;
import net.quamebex.androidscnh.service.PatrolService;
import net.norbenix.base.BaseAsyncTask;
import net.norbenix.base.BaseListAdapter;
import net.norbenix.base.ViewHolder;
import net.norbenix.util.AnimationUtil;
import net.norbenix.util.BaseModel;
import net.norbenix.util.CheckFormUtil;
import net.norbenix.util.DateUtil;
import net.norbenix.util.HttpUtil;
import net.norbenix.util.ShareUtil;
import net.norbenix.util.StringUtil;
import net.norbenix.view.TimeSelector;

/**
 * 新建巡查信息
 */
public class PatrolAddActivity extends BaseActivity {
    /**
     * Request codes for the target, person and car pickers; `onActivityResult` matches these, plus
     * 19, 20 and 100, against the request code it receives.
     */
    private static final int TARGET_CODE = 1, PERSON_CODE = 2, CAR_CODE = 3;
    @BindView(R.id.tv_org)
    TextView tvOrg;
    @BindView(R.id.btn_submit)
    TextView tvSubmit;
    @BindView(R.id.tv_start)
    TextView tvStart;
    @BindView(R.id.tv_end)
    TextView tvEnd;
    @BindView(R.id.tv_car)
    TextView tvCar;
    @BindView(R.id.tv_person)
    TextView tvPerson;
    @BindView(R.id.et_obj)
    EditText etObj;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.rl_add)
    RelativeLayout rlAdd;
    @BindView(R.id.lv_event)
    ListView lvEvent;
    @BindView(R.id.ll_submit)
    LinearLayout llSubmit;
    @BindView(R.id.sc)
    ScrollView sc;
    /**
     * Taken from the `index` extra. When it is non-null, `onCreate` loads the record. `"1"` puts
     * the passed id into `entity`, and `"0"` stops `GetItem` from overwriting the org text.
     */
    private String index;
    /**
     * Form parameters sent by `Post`. Picker results write ids, codes and types here straight
     * away, while text values are copied in only when a `Post` runs.
     */
    private Map<String, String> entity = new HashMap<>();
    /**
     * Server id of the patrol. It stays empty until the first successful draft save, and `rl_add`
     * uses that emptiness to decide whether to save before adding an event.
     */
    private String id;
    private String taskid;
    /**
     * Set when the add-event row forces a save, so that `Post` opens the event screen once it has
     * an id, instead of showing a toast.
     */
    private boolean isEventAdd;
    /**
     * True after any successful draft save; `fh` then reports result 1 to the caller.
     */
    private boolean isSave;
    private PatrolService mService;
    /**
     * Backing list of `mAdapter`. `GetItem` clears and refills it in place, so the adapter keeps
     * the same reference.
     */
    private List<BaseModel> eventList = new ArrayList<>();
    private EventAdapter mAdapter;
    private CheckFormUtil cf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `init` runs before `setListener` and `addForm` because it does the view binding that
        // both of them depend on. `cf` has to exist before `addForm` registers fields on it.
        setContentView(R.layout.activity_patrol_add);
        setTitle("日常巡查上报");
        cf = new CheckFormUtil(instance);
        init();
        setListener();
        addForm();
        if (index != null) {
            new GetItem(instance).execute();
        }
    }

    @Override
    public void fh(View view) {
        fh();
    }

    @Override
    public void onBackPressed() {
        // `fh` sets the result and finishes before the default back handling runs.
        fh();
        super.onBackPressed();
    }

    private void fh() {
        if (isSave) {
            setResult(1);
        }
        finish();
    }

    public void save(View view) {
        AnimationUtil.aniZoomIn(view);
        saveData();
    }

    /**
     * A draft save validates with `checkWellFormed(false)`, while `submitData` uses `true`. Status
     * 0 tells `Post.onPostExecute` to stay on the screen and keep the returned id.
     */
    private void saveData() {
        if (!cf.checkWellFormed(false)) {
            return;
        }
        entity.put("dailyPatrol.status", "0");
        new Post(instance).execute();
    }

    public void submit(View view) {
        AnimationUtil.aniZoomIn(view);
        eventSubmit();
    }

    /**
     * Final submit: status 1 plus a submit time. The submit button is disabled before the request
     * to block repeated taps, a successful response finishes the activity with result 1, and a
     * failed one gives the button back.
     */
    private void submitData() {
        if (!cf.checkWellFormed(true)) {
            return;
        }
        entity.put("dailyPatrol.status", "1");
        entity.put("dailyPatrol.submitdt", DateUtil.getCurrentTime());
        setBtnDisable(tvSubmit);
        new Post(instance).execute();
    }

    /**
     * Counts events with handle 1 whose isthrough is not 1, which the adapter labels as drafts.
     * Example: three events, two drafts and one closed, gives a warning that 2 events are not
     * submitted. `submitData` runs only if the user confirms.
     */
    public void eventSubmit() {
        int wfjCount = 0;
        for (BaseModel m : eventList) {
            if ("1".equals(m.getStr("handle")) && !"1".equals(m.getStr("isthrough"))) {
                wfjCount++;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        builder.setTitle("提示");
        if (wfjCount > 0) {
            builder.setMessage("您还有" + wfjCount + "条事件未提交，办结提交后将无法编辑，是否确定提交?");
        } else {
            builder.setMessage("办结提交后将无法编辑，是否确定提交?");
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitData();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * An event with handle 0 has already been submitted and cannot be deleted. Any other value
     * gets a confirmation dialog, then a `Delete` with the event's id.
     */
    public void show(final BaseModel m) {
        if ("0".equals(m.getStr("handle"))) {
            toastShort("记录已提交，无法删除");
        } else {
            new android.app.AlertDialog.Builder(instance)
                    .setIcon(R.drawable.qq_dialog_default_icon)
                    .setTitle("提示")
                    .setMessage("确定删除当前记录?")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    new Delete(instance).execute(m.getStr("id"));
                                    dialog.dismiss();
                                }
                            }
                    )
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }
                    )
                    .create().show();
        }
    }

    /**
     * Reads the launch extras and sets the starting state of the form. The `handle` extra controls
     * editing, `add` fills defaults for a new record, and `index`/`id`/`taskid` tie the form to an
     * existing record or task.
     */
    private void init() {
        ButterKnife.bind(instance);
        Intent intent = getIntent();
        mAdapter = new EventAdapter(instance, eventList);
        lvEvent.setAdapter(mAdapter);
        mService = new PatrolService(instance);
        index = intent.getStringExtra("index");
        // Without handle 1 the form is read-only: the submit bar and the add-event row are hidden.
        // The scroll view's bottom margin is set to 0 so it fills the space the bar took. A
        // missing extra counts as not 1.
        if (!"1".equals(intent.getStringExtra("handle"))) {
            llSubmit.setVisibility(View.GONE);
            rlAdd.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sc.getLayoutParams();
            lp.bottomMargin = 0;
            sc.setLayoutParams(lp);
        }
        id = intent.getStringExtra("id");
        taskid = intent.getStringExtra("taskid");
        // A task id stays in `entity` for every post. `GetItem` also falls back to it when there
        // is no id.
        if (!ifEmpty(taskid)) {
            entity.put("dailyPatrol.taskid", taskid);
        }
        // For a new record, the start time defaults to now (through `StringUtil.subStr` with
        // length 16) and the patrol person defaults to the signed-in user stored in the `PASSNAME`
        // preferences. Both the display name and the contact id go into `entity`.
        if (!ifEmpty(getIntent().getStringExtra("add"))) {
            tvStart.setText(StringUtil.subStr(DateUtil.getCurrentTime(), 16));
            tvPerson.setText(ShareUtil.getString(getApplicationContext(), "PASSNAME", "usernameCN", ""));
            entity.put("dailyPatrol.patrolmanids", ifnull(ShareUtil.getString(getApplicationContext(),
                    "PASSNAME", "contactid", ""), ""));
            entity.put("dailyPatrol.patrolmannames", ShareUtil.getString(getApplicationContext(),
                    "PASSNAME", "usernameCN", ""));
        }
        // Index 1 posts against the existing id. Otherwise, when a `handle` extra is present at
        // all, the organisation comes from the signed-in user's preferences.
        if ("1".equals(index)) {
            entity.put("dailyPatrol.id", id);
        } else {
            if (getIntent().getStringExtra("handle") != null) {
                tvOrg.setText(ShareUtil.getString(getApplicationContext(),
                        "PASSNAME", "orgname", ""));
                entity.put("dailyPatrol.orgid", ShareUtil.getString(getApplicationContext(),
                        "PASSNAME", "orgid", ""));
            }
        }
    }

    /**
     * Opens the event form for this patrol with source type 2. Request code 100 makes
     * `onActivityResult` reload the record when that screen returns result 1.
     */
    private void eventAdd() {
        Intent intent = new Intent(instance, EventAddActivity.class);
        intent.putExtra("srctype", "2");
        intent.putExtra("patrolid", id);
        startActivityForResult(intent, 100);
    }

    private void setListener() {
        findViewById(R.id.rl_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no id yet, the patrol is saved as a draft first. `Post.onPostExecute` sees
                // `isEventAdd`, stores the new id and then calls `eventAdd`, so the event is
                // always linked to a saved patrol.
                isEventAdd = true;
                if (ifEmpty(id)) {
                    saveData();
                } else {
                    eventAdd();
                }
            }
        });
        // The target and car pickers share `CmSelectActivity` and differ only in the attribute
        // name, title and server path passed to it. Their results come back under `TARGET_CODE`
        // and `CAR_CODE`.
        findViewById(R.id.btn_entpsel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(instance,
                                CmSelectActivity.class);
                        intent.putExtra("attrName", "tgtname");
                        intent.putExtra("title", "巡查对象");
                        intent.putExtra("url", "jfs/ecssp/mobile/patrol/patrolCtr/getTarget");
                        startActivityForResult(intent, TARGET_CODE);
                    }
                }
        );

        findViewById(R.id.btn_personsel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(instance, PersonSelectActivity.class);
                        intent.putExtra("isPatrol", "1");
                        startActivityForResult(intent, PERSON_CODE);
                    }
                }
        );

        findViewById(R.id.btn_carsel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(instance, CmSelectActivity.class);
                        intent.putExtra("attrName", "devno");
                        intent.putExtra("title", "巡查车辆");
                        intent.putExtra("url", "jfs/ecssp/mobile/patrol/patrolCtr/getCarPage");
                        startActivityForResult(intent, CAR_CODE);
                    }
                }
        );

        // The end time is picked against the current start text. Only `tvEnd` changes here; `Post`
        // copies its text into `dailyPatrol.enddt`.
        tvEnd.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String startTime = tvStart.getText().toString();
                        dateTimeSelect(startTime);
                    }
                }
        );
    }


    /**
     * With no start time chosen, it shows a prompt and opens no selector. Otherwise the start time
     * goes to `TimeSelector` along with a fixed upper bound, and the picked value is written into
     * `tvEnd`.
     */
    public void dateTimeSelect(String startTime) {
        if (ifEmpty(startTime)) {
            dialogToastNoCall("请选择开始时间");
            return;
        }
        TimeSelector timeSelector = new TimeSelector(instance, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                tvEnd.setText(time);
            }
        }, startTime, "2100-12-30 23:59", startTime);
        timeSelector.setTitle("时间选择");
        timeSelector.show();
    }

    /**
     * Events with handle 1 are still editable and open in `EventAddActivity` under request code
     * 100, so a result of 1 reloads the list. Submitted events open in `EventHandleActivity` with
     * no result expected.
     */
    private void gotoEvent(BaseModel m) {
        if ("1".equals(m.getStr("handle"))) {
            Intent intent = new Intent(instance, EventAddActivity.class);
            intent.putExtra("srctype", "2");
            intent.putExtra("eventid", m.getStr("id"));
            intent.putExtra("patrolid", m.getStr("patrolid"));
            intent.putExtra("isthrough", m.getStr("isthrough"));
            startActivityForResult(intent, 100);
        } else {
            Intent intent = new Intent(instance, EventHandleActivity.class);
            intent.putExtra("id", m.getStr("id"));
            intent.putExtra("srctype", m.getStr("srctype"));
            intent.putExtra("handle", "1");
            startActivity(intent);
        }
    }

    /**
     * Every branch acts only on result code 1, so a cancelled picker leaves the form and `entity`
     * unchanged. Each branch writes the display text to a view and the matching id or code to
     * `entity`.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TARGET_CODE:
                if (resultCode == 1) {
                    etObj.setText(data.getStringExtra("name"));
                    entity.put("dailyPatrol.targetids", data.getStringExtra("id"));
                    entity.put("dailyPatrol.targettype", data.getStringExtra("typeid"));
                    // A target picked without an area name leaves the current area and area code
                    // as they were.
                    if (!ifEmpty(data.getStringExtra("areaname"))) {
                        tvArea.setText(data.getStringExtra("areaname"));
                        entity.put("dailyPatrol.areacode", data.getStringExtra("areacode"));
                    }
                }
                break;
            case PERSON_CODE:
                if (resultCode == 1) {
                    tvPerson.setText(data.getStringExtra("name"));
                    entity.put("dailyPatrol.patrolmanids", data.getStringExtra("id"));
                    entity.put("dailyPatrol.patrolmannames", data.getStringExtra("name"));
                }
                break;
            case CAR_CODE:
                if (resultCode == 1) {
                    tvCar.setText(data.getStringExtra("name"));
                    entity.put("dailyPatrol.patrolcarid", data.getStringExtra("id"));
                }
                break;
            // Request codes 19 and 20 return tree nodes: `nodeName` is shown and `nodeid` is
            // stored as the org id or the area code.
            case 19:
                if (resultCode == 1) {
                    tvOrg.setText(data.getStringExtra("nodeName"));
                    entity.put("dailyPatrol.orgid", data.getStringExtra("nodeid"));
                }
                break;
            case 20:
                if (resultCode == 1) {
                    tvArea.setText(data.getStringExtra("nodeName"));
                    entity.put("dailyPatrol.areacode", data.getStringExtra("nodeid"));
                }
                break;
            // The event screen returned result 1, so the record and its event list are reloaded
            // from the server.
            case 100:
                if (resultCode == 1) {
                    new GetItem(instance).execute();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers the fields `cf` checks before a save or submit. The flag passed to each `addText`
     * call marks the target, start, end and person fields differently from the org and area
     * fields.
     */
    private void addForm() {
        cf.addText(etObj, "请输入巡查对象！", true);
        cf.addText(tvOrg, "请输入巡查部门！", false);
        cf.addText(tvArea, "请输入所属区域", false);
        cf.addText(tvStart, "请输入巡查开始时间！", true);
        cf.addText(tvEnd, "请输入巡查结束时间！", true);
        cf.addText(tvPerson, "请输入巡查人员！", true);
    }

    /**
     * Loads one patrol record. The response holds an `item` model and an `event` list, and both
     * are cast directly in `onPostExecute`.
     */
    private class GetItem extends BaseAsyncTask {
        public GetItem(Context mContext) {
            super(mContext);
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            Map<String, String> map = new HashMap<>();
            // The record id takes priority. A record not yet saved is looked up by its task id
            // instead.
            if (!ifEmpty(id)) {
                map.put("id", id);
            } else {
                map.put("taskid", taskid);
            }
            return mService.getItem(map);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            BaseModel m = (BaseModel) result;
            BaseModel item = (BaseModel) m.get("item");
            // A failed load has no `item`; the form then stays as it is.
            if (item == null) {
                return;
            }
            List<?> event = (List<?>) m.get("event");
            // When index is `"0"` the org text from the record is not shown, so the org text set
            // in `init` stays in place.
            if (!"0".equals(index)) {
                tvOrg.setText(ifnull(item.getStr("orgname"), ""));
            }
            // An empty target type is not written, so a value already chosen in the target picker
            // survives the reload.
            if (!ifEmpty(item.getStr("targettype"))) {
                entity.put("dailyPatrol.targettype", item.getStr("targettype"));
            }
            entity.put("dailyPatrol.areacode", item.getStr("areacode"));
            tvArea.setText(ifnull(item.getStr("areaname"), ""));
            entity.put("dailyPatrol.targetids", ifnull(item.getStr("targetids"), ""));
            etObj.setText(ifnull(item.getStr("targetnames"), ""));
            // Times are cut with `StringUtil.subStr` to length 16, the same way `init` fills the
            // default start time.
            tvStart.setText(StringUtil.subStr(item.getStr("startdt"), 16));
            tvEnd.setText(StringUtil.subStr(item.getStr("enddt"), 16));
            entity.put("dailyPatrol.patrolmanids", ifnull(item.getStr("patrolmanids"), ""));
            entity.put("dailyPatrol.patrolmannames", ifnull(item.getStr("patrolmannames"), ""));
            tvPerson.setText(ifnull(item.getStr("patrolmannames"), ""));
            entity.put("dailyPatrol.patrolcarid", ifnull(item.getStr("patrolcarid"), ""));
            tvCar.setText(ifnull(item.getStr("devno"), ""));
            eventList.clear();
            eventList.addAll((Collection<? extends BaseModel>) event);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves or submits the form, depending on the status already placed in `entity` by `saveData`
     * or `submitData`.
     */
    private class Post extends BaseAsyncTask {
        public Post(Context mContext) {
            super(mContext);
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            // Text values are read from the views at send time, so typed or picked text always
            // overrides what was loaded or defaulted. The reporter id comes from the signed-in
            // user's preferences.
            entity.put("dailyPatrol.targetnames", etObj.getText().toString());
            entity.put("dailyPatrol.startdt", tvStart.getText().toString());
            entity.put("dailyPatrol.enddt", tvEnd.getText().toString());
            entity.put("dailyPatrol.patrolmannames", tvPerson.getText().toString());
            entity.put("dailyPatrol.rptmanid", ShareUtil.getString(getApplicationContext(),
                    "PASSNAME", "userid", ""));
            return mService.post(entity);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            BaseModel m = (BaseModel) result;
            // A null response or one without a true `success` counts as failure. The form state and
            // `entity` are then left untouched, and the submit button can be tapped again.
            if (m == null || !Boolean.TRUE.equals(m.getBoolean("success"))) {
                toastShort("保存失败");
                tvSubmit.setBackgroundResource(R.color.colorPrimary);
                tvSubmit.setClickable(true);
            } else {
                // Draft path: a first save takes the new id and then either continues to the event
                // screen or shows a toast. Later saves only show a toast.
                if ("0".equals(entity.get("dailyPatrol.status"))) {
                    if (ifEmpty(id)) {
                        id = m.getStr("id");
                        if (isEventAdd) {
                            eventAdd();
                            isEventAdd = false;
                        } else {
                            toastShort("保存成功");
                        }
                    } else {
                        toastShort("保存成功");
                    }
                    isSave = true;
                    // The returned id is stored in `id` and `entity` after every successful draft
                    // save. The next save then updates this record instead of creating a new one.
                    id = m.getStr("id");
                    entity.put("dailyPatrol.id", id);
                } else {
                    // Submit path: result 1 tells the caller to refresh, and the activity closes.
                    setResult(1);
                    finish();
                    toastShort("提交成功");
                }
            }
        }
    }

    /**
     * Deletes one event by the id given to `execute`. On success it runs `GetItem` again, so the
     * list is rebuilt from the server rather than edited locally.
     */
    private class Delete extends BaseAsyncTask {
        public Delete(Context mContext) {
            super(mContext);
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            return mService.deleteItem((String) arg0[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            BaseModel m = (BaseModel) result;
            if (m == null || !Boolean.TRUE.equals(m.getBoolean("success"))) {
                toast("删除失败", Toast.LENGTH_SHORT);
            } else {
                new GetItem(instance).execute();
            }
        }
    }

    /**
     * Binds each event row: a status label, a timeline connector above and below, an optional
     * thumbnail, the time and description, and the delete and open actions.
     */
    private class EventAdapter extends BaseListAdapter<BaseModel> {

        public EventAdapter(Context mContext, List<BaseModel> mList) {
            super(mContext, mList, R.layout.li_patrol_case);
        }

        @Override
        public void convert(ViewHolder holder, final BaseModel m, int position) {
            View view1 = holder.getView(R.id.view1);
            View view2 = holder.getView(R.id.view2);
            TextView tvType = (TextView) holder.getView(R.id.tv_type);
            TextView tvDelete = (TextView) holder.getView(R.id.tv_delete);
            RelativeLayout rl = (RelativeLayout) holder.getView(R.id.rl);
            // Label rules: handle 1 with isthrough 1 shows as closed (blue), handle 1 with any
            // other isthrough is a draft (orange), and any other handle is submitted (green).
            if ("1".equals(m.getStr("handle"))) {
                if ("1".equals(m.getStr("isthrough"))) {
                    tvType.setText("办结");
                    tvType.setBackgroundResource(R.drawable.shape_litab_blue);
                } else {
                    tvType.setText("暂存");
                    tvType.setBackgroundResource(R.drawable.shape_litab_orange);
                }
            } else {
                tvType.setText("提交");
                tvType.setBackgroundResource(R.drawable.shape_litab_green);
            }
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            tvName.setText(m.getStr("uploadman"));
            // `view1` and `view2` are the connectors above and below a row. For three rows: row 0
            // hides `view1`, row 1 shows both, row 2 hides `view2`. A single row hides `view1` but
            // keeps `view2`.
            if (position == 0) {
                view1.setVisibility(View.INVISIBLE);
            } else {
                view1.setVisibility(View.VISIBLE);
            }
            if (position == getCount() - 1) {
                if (getCount() > 1) {
                    view2.setVisibility(View.INVISIBLE);
                } else {
                    view2.setVisibility(View.VISIBLE);
                }
            } else {
                view2.setVisibility(View.VISIBLE);
            }
            ImageView ivItem = (ImageView) holder.getView(R.id.ivItem);
            // Only the first id of a comma-separated `attachids` is shown, as a thumbnail. For
            // `a,b` the request uses fileid `a` with `isThumb` 1. A row without one hides it.
            if (!ifEmpty(m.getStr("attachids"))) {
                String ids = m.getStr("attachids");
                String[] idArray = ids.split(",");
                ivItem.setVisibility(View.VISIBLE);
                HashMap<String, String> map = new HashMap<>();
                map.put("isThumb", "1");
                map.put("fileid", idArray[0]);
                displayImage(ivItem, HttpUtil.getPCURL() + "jfs/ecssp/mobile/pubCtr/getImageFlowById", map);
            } else {
                ivItem.setVisibility(View.GONE);
            }
            TextView tvDate = (TextView) holder.getView(R.id.tvDate);
            TextView tvTitle = (TextView) holder.getView(R.id.tvTitle);
            tvDate.setText(StringUtil.ifnull(m.getStr("incidenttime"), ""));
            tvTitle.setText(StringUtil.ifnull(m.getStr("casedesc"), ""));
            // The listeners capture this row's model, so delete and open always act on the event
            // bound here.
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    show(m);
                }
            });
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoEvent(m);
                }
            });
        }
    }
}
