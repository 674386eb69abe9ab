/*
 * Shows a paged list of patrol records, filtered by tab and search text, and lets the user add,
 * open, delete and submit them. A tab change writes a type code into dataMap and calls refresh,
 * which starts GetPatrol for the list rows and GetNums for the per-tab counts. Both tasks read the
 * shared dataMap, and GetPatrol also writes the search text and page number into it. GetPatrol
 * fills convertList, which backs both adapters; tab index 3 swaps in CaseAdapter. Screens started
 * for a result trigger a reload when they return result code 1.
 */
package net.quamebex.androidscnh.activity.patrol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.android.view.MyTab;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.event.EventAddActivity;
import net.quamebex.androidscnh.activity.event.EventHandleActivity;
import net.quamebex.androidscnh.adapter.CaseAdapter;
import net.quamebex.androidscnh.service.PatrolService;
import net.norbenix.base.BaseAsyncTask;
import net.norbenix.base.BaseListAdapter;
import net.norbenix.base.ViewHolder;
import net.norbenix.util.AnimationUtil;
import net.norbenix.util.BaseModel;
import net.norbenix.util.StringUtil;

public class PatrolActivity extends BaseActivity {

    /**
     * Request codes matched in onActivityResult; PATROLADD reloads list and counts, EVENTADD
     * reloads only the list.
     */
    private static final int PATROLADD = 1;
    private static final int EVENTADD = 2;
    /** Load mode: reload from the first page. */
    private static final int REFRESH = 4097;
    /** Load mode: append the next page. */
    private static final int LOADMORE = 4098;
    @BindView(R.id.lv_patrol)
    PullToRefreshListView lvPatrol;
    @BindView(R.id.fl_list)
    FrameLayout flList;
    @BindView(R.id.tab)
    MyTab mTab;
    @BindView(R.id.et_search)
    EditText etSearch;
    private PatrolService mService;
    private PatrolAdapter mAdapter;
    private CaseAdapter caseAdapter;
    /**
     * Single row list shared by PatrolAdapter and CaseAdapter, so one change here reaches
     * whichever adapter is attached; click listeners index it with position - 1 because list
     * positions are shifted by one.
     */
    private List<BaseModel> convertList = new ArrayList<BaseModel>();
    /**
     * Query parameters sent to both service calls: "type" from the selected tab, "search" from the
     * text box and "pageNo" from GetPatrol.
     */
    private HashMap<String, String> dataMap = new HashMap<>();
    /**
     * Set in GetPatrol's background step and read again in its onPostExecute, so it always holds
     * the mode of the most recently started load.
     */
    private int mode;
    private int pageNo = 1;

    /**
     * Maps tab index to the type code put in dataMap; its length also sets how many counts GetNums
     * reads ("type0" to "type3").
     */
    private String[] types = new String[]{"0", "1", "2", "3"};
    private List<String> nums = new ArrayList<String>();
    /**
     * Row whose submission is pending; set by showDialog and read later by HandleSubmit when the
     * user confirms.
     */
    private BaseModel handleitem;

    /* (non-Javadoc)
     * @see net.quamebex.android.base.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_list);
        mService = new PatrolService(instance);
        initView();
        setListener();
        // Runs after initView and setListener, so the tab, list and adapters already exist when
        // the first tab is selected.
        mTab.setSelection(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reloads from page 1; the current search text is picked up by GetPatrol's onPreExecute.
     */
    public void search(View btn) {
        AnimationUtil.aniZoomIn(btn);
        refresh();
    }


    private void setListener() {
        mTab.setItemSelectListener(new MyTab.ItemSelectListener() {
            @Override
            public void itemSelect(int index) {
                // The type is stored before refresh so that both the list query and the count
                // query use the new tab.
                dataMap.put("type", types[index]);
                refresh();
            }
        });
        lvPatrol.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 and replaces the rows; counts are reloaded as well.
                new GetPatrol().execute(REFRESH);
                new GetNums().execute();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page; GetPatrol increments pageNo and appends the
                // rows.
                new GetPatrol().execute(LOADMORE);
                new GetNums().execute();
            }
        });

        lvPatrol.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Tab index 2 opens the record for viewing only (no "handle" extra); every
                        // other tab opens it for handling.
                        if (mTab.getIndex() == 2) {
                            view(convertList.get(position - 1));
                        } else {
                            handle(convertList.get(position - 1));
                        }
                    }
                });

        lvPatrol.getRefreshableView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // Delete is offered only on the type "1" tab; returning true consumes the
                        // long press on every tab, so no click follows it.
                        if ("1".equals(dataMap.get("type"))) {
                            showDeleteDialog(convertList.get(position - 1)
                                    .getStr("id"));
                        }
                        return true;
                    }
                });
    }

    /**
     * 删除巡查
     *
     * @param id
     */
    private void showDeleteDialog(final String id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        builder.setTitle("提示");
        builder.setMessage("是否确定删除该条巡查记录?");
        // 设置正面按钮
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete reloads the list and counts only when the server reports success.
                        new Delete().execute(id);
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        builder.show();
    }

    /**
     * 初始化控件.
     */
    private void initView() {
        // Must run before the list is configured, since lvPatrol and the other bound fields are
        // null until binding.
        ButterKnife.bind(instance);
        this.initPtrListview(R.id.lv_patrol);
        mAdapter = new PatrolAdapter(instance, convertList);
        // Built here but attached only when GetPatrol loads tab index 3.
        caseAdapter = new CaseAdapter(instance, convertList);
        lvPatrol.setAdapter(mAdapter);
    }

    /**
     * Starts both loads together; GetNums sees the search text because GetPatrol's onPreExecute
     * runs inside execute on this thread before GetNums starts.
     */
    public void refresh() {
        new GetPatrol().execute(REFRESH);
        new GetNums().execute();
    }


    private void handle(BaseModel item) {
        // Type "3" rows open EventHandleActivity without a result, so nothing reloads on return;
        // other types open PatrolAddActivity in handling mode, and its result code 1 reloads the
        // list.
        if (!"3".equals(dataMap.get("type"))) {
            Intent intent = new Intent(instance, PatrolAddActivity.class);
            intent.putExtra("index", String.valueOf(mTab.getIndex()));
            intent.putExtra("id", item.getStr("id"));
            intent.putExtra("handle", "1");
            intent.putExtra("taskid", item.getStr("taskid"));
            startActivityForResult(intent, PATROLADD);
        } else {
            Intent handleIntent = new Intent(instance, EventHandleActivity.class);
            handleIntent.putExtra("id", item.getStr("id"));
            handleIntent.putExtra("srctype", item.getStr("srctype"));
            handleIntent.putExtra("handle", "1");
            startActivity(handleIntent);
        }
    }


    public void showDialog(final BaseModel item) {
        handleitem = item;

        // The builder is created before validation, but the dialog is shown only if orgid and
        // areacode are both non-empty; otherwise a message is shown and nothing is submitted.
        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        builder.setTitle("提示");

        if (isEmpty(handleitem.getStr("orgid"))) {
            dialogToastNoCall("请选择巡查部门！");
            return;
        }
        if (isEmpty(handleitem.getStr("areacode"))) {
            dialogToastNoCall("请输入所属区域！");
            return;
        }
        // With ctcnt "0" a plain confirmation is shown; with ctcnt "2", for example, the message
        // states that 2 events are still unsubmitted.
        if ("0".equals(item.getStr("ctcnt"))) {
            builder.setMessage("办结提交后将无法编辑，是否确定提交?");
        } else {
            builder.setMessage("您还有" + item.getStr("ctcnt")
                    + "条事件未提交，办结提交后将无法编辑，是否确定提交?");
        }


        // 设置正面按钮
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Submits handleitem, which was stored above, so the confirmed row is the
                        // one last passed to showDialog.
                        new HandleSubmit(instance).execute();
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        builder.show();
    }

    /**
     * Same routing as handle, except the patrol screen gets no "handle" extra here.
     */
    private void view(BaseModel item) {
        if (!"3".equals(dataMap.get("type"))) {
            Intent intent = new Intent(instance, PatrolAddActivity.class);

            intent.putExtra("index", String.valueOf(mTab.getIndex()));
            intent.putExtra("id", item.getStr("id"));
            intent.putExtra("taskid", item.getStr("taskid"));
            startActivityForResult(intent, PATROLADD);
        } else {
            Intent handleIntent = new Intent(instance, EventHandleActivity.class);
            handleIntent.putExtra("id", item.getStr("id"));
            handleIntent.putExtra("srctype", item.getStr("srctype"));
            handleIntent.putExtra("handle", "1");
            startActivity(handleIntent);
        }
    }

    /**
     * Opens an empty patrol form (no id) in add mode; a result code of 1 reloads the list and
     * counts.
     */
    public void add(View view) {
        Intent intent = new Intent(instance, PatrolAddActivity.class);
        intent.putExtra("handle", "1");
        intent.putExtra("add", "1");
        startActivityForResult(intent, PATROLADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PATROLADD:
                // Any other result code leaves the list as it is.
                if (resultCode == 1) {
                    refresh();
                }
                break;
            case EVENTADD:
                if (resultCode == 1) {
                    new GetPatrol().execute(REFRESH);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class HandleSubmit extends BaseAsyncTask {

        public HandleSubmit(Context context) {
            super(context);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Sends only the id of the row confirmed in showDialog.
            return mService.handleSubmit(handleitem.getStr("id"));
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            BaseModel result = (BaseModel) object;
            // A missing result or a "success" that is not true counts as failure; otherwise the
            // server's "msg" is shown and the list and counts reload.
            if (result == null || !Boolean.TRUE.equals(result.getBoolean("success"))) {
                toastShort("办结提交失败");
            } else {
                toastShort(result.getStr("msg"));
                refresh();
            }

        }

    }

    /**
     * Renders li_patrol rows; which labels, counts and buttons appear depends on the row's type
     * and the selected tab.
     */
    public class PatrolAdapter extends BaseListAdapter<BaseModel> {

        public PatrolAdapter(Context context, List<BaseModel> data) {
            super(context, data, R.layout.li_patrol);
        }

        @Override
        public void convert(ViewHolder viewHolder, final BaseModel item, int pos) {
            TextView tvTask = viewHolder.getView(R.id.tv_taskname);
            TextView tvSubobj = viewHolder.getView(R.id.tv_subobj);
            TextView tvPerson = viewHolder.getView(R.id.tv_person);
            TextView tvStartDt = viewHolder.getView(R.id.tv_startDt);
            TextView tvEndDt = viewHolder.getView(R.id.tv_endDt);
            TextView tvCrtUser = viewHolder.getView(R.id.tv_crt_user);
            TextView tvCrtDate = viewHolder.getView(R.id.tv_crt_date);
            LinearLayout llCrt = viewHolder.getView(R.id.ll_crt);
            LinearLayout llEvent = viewHolder.getView(R.id.ll_event);
            LinearLayout llTask = viewHolder.getView(R.id.ll_task);
            TextView tv1 = viewHolder.getView(R.id.tv1);
            TextView tv2lab = viewHolder.getView(R.id.tv2);
            TextView tvnum1 = viewHolder.getView(R.id.tv_num1);
            TextView tvnum2 = viewHolder.getView(R.id.tv_num2);
            View line = viewHolder.getView(R.id.line);

            LinearLayout llHandle = viewHolder.getView(R.id.ll_handle);
            LinearLayout btnEventAdd = viewHolder.getView(R.id.btn_event_add);
            LinearLayout btnHandleSubmit = viewHolder.getView(R.id.btn_handle_submit);

            tvCrtDate.setText(StringUtil.subString(item.getStr("rlsdt"), 5, 16));
            tvCrtUser.setText(ifnull(item.getStr("crtuser"), ""));


            tvTask.setText(item.getStr("name"));

            // The task block is hidden when the row has no name, so rows without a task show no
            // empty line.
            if (StringUtil.isEmpty(item.getStr("name"))) {
                llTask.setVisibility(View.GONE);
            } else {
                llTask.setVisibility(View.VISIBLE);
            }


            tvSubobj.setText(ifnull(item.getStr("targetnames"), ""));
            tvPerson.setText(ifnull(item.getStr("patrolmannames"), ""));
            tvStartDt.setText(StringUtil.subString(item.getStr("startdt"), 5, 16));
            tvEndDt.setText(StringUtil.subString(item.getStr("enddt"), 5, 16));

            // Type "0" rows show creator and creation time; all other types show the two event
            // counts instead.
            if ("0".equals(item.getStr("type"))) {
                llCrt.setVisibility(View.VISIBLE);
                llEvent.setVisibility(View.GONE);
            } else {
                llCrt.setVisibility(View.GONE);
                llEvent.setVisibility(View.VISIBLE);
            }
            // Reset before the tab check so that a reused row view does not keep the handle bar
            // from an earlier bind.
            llHandle.setVisibility(View.GONE);
            line.setVisibility(View.GONE);

            // Tab 1 shows reported and temporarily stored counts plus the add-event and submit
            // buttons; tab 2 shows reported and unfinished counts without buttons.
            if (mTab.getIndex() == 1) {
                tv1.setText("已报事件");
                tv2lab.setText("暂存事件");
                tvnum1.setText(item.getStr("casecnt"));
                tvnum2.setText(item.getStr("ctcnt"));
                llHandle.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            } else if (mTab.getIndex() == 2) {
                tv1.setText("上报事件");
                tv2lab.setText("未结事件");
                tvnum1.setText(item.getStr("casecnt"));
                tvnum2.setText(item.getStr("nfcasecnt"));
            }


            btnEventAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starts the event form tied to this row's patrol id; its result code 1
                    // reloads only the list.
                    Intent eventIntent = new Intent(instance, EventAddActivity.class);
                    eventIntent.putExtra("srctype", "2");
                    eventIntent.putExtra("patrolid", item.getStr("id"));
                    startActivityForResult(eventIntent, EVENTADD);
                }
            });

            btnHandleSubmit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog(item);
                }
            });

        }

    }

    private class GetPatrol extends AsyncTask<Integer, Void, List<BaseModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread, so it is the place where the EditText can be read before the
            // background query.
            dataMap.put("search", etSearch.getText().toString());
        }

        @Override
        protected List<BaseModel> doInBackground(Integer... params) {
            // Stored in a field because onPostExecute has no access to the parameter.
            mode = params[0];
            if (mode == REFRESH) {
                pageNo = 1;
            } else {
                // LOADMORE moves one page forward from the last page requested; for example, after
                // pages 1 and 2 it asks for page 3.
                pageNo++;
            }
            dataMap.put("pageNo", "" + pageNo);
            return mService.getPatrolList(dataMap);
        }

        @Override
        protected void onPostExecute(List<BaseModel> result) {
            super.onPostExecute(result);
            if (mode == REFRESH) {
                // REFRESH replaces the rows, while LOADMORE keeps them and appends.
                convertList.clear();
            }

            convertList.addAll(result);
            if (mTab.getIndex() == 3) {
                // For tab 3 the rows are passed to initItems with the keys "attachids" and
                // "types", and the resulting items are handed to CaseAdapter before display.
                initItems(convertList, "attachids", "types");
                caseAdapter.setItems(items);
                if (mode == REFRESH) {
                    // A refresh attaches the adapter again because a tab switch may need to swap
                    // between CaseAdapter and PatrolAdapter; load-more only notifies the adapter
                    // already attached.
                    lvPatrol.setAdapter(caseAdapter);
                } else {
                    caseAdapter.notifyDataSetChanged();
                }


            } else {

                if (mode == REFRESH) {
                    lvPatrol.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }

            }
            lvPatrol.onRefreshComplete();
            if (mode == REFRESH) {
                lvPatrol.getRefreshableView().setSelection(0);
            }
        }
    }

    class GetNums extends AsyncTask<Void, Void, BaseModel> {

        @Override
        protected void onPostExecute(BaseModel result) {

            // Rebuilt each time with one entry per type code, read from keys "type0" to "type3"; a
            // missing key becomes an empty string.
            nums.clear();
            for (int i = 0; i < types.length; i++) {
                nums.add(ifnull(result.getStr("type" + i), ""));
            }
            mTab.setNums(nums);

            super.onPostExecute(result);
        }

        @Override
        protected BaseModel doInBackground(Void... params) {
            // Uses the same dataMap as the list query, so the counts follow the current search
            // text.
            return mService.getNum(dataMap);
        }

    }

    private class Delete extends AsyncTask<Object, String, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            return mService.delete((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            BaseModel object = (BaseModel) result;
            // Success requires a boolean true in "success"; a null result, false or no "success"
            // (a failed request) shows the failure message and leaves the list unchanged.
            if (object != null && Boolean.TRUE.equals(object.getBoolean("success"))) {
                toastShort("删除成功");
                refresh();
            } else {
                toastShort("删除失败");
            }
        }
    }
}
