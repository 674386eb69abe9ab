/*
 * Lets the user pick entries from a server-loaded list and submit the chosen ids in one request. A
 * background load fills convertList, which the adapter renders. Every selection path writes to
 * checkMap, keyed by each item's "id": row taps, checkbox taps and the select-all control. count()
 * recomputes the summary line after each change. Reloading on an area change clears checkMap, so
 * earlier picks are dropped unless select-all is still ticked. submit() validates the selection,
 * adds identity values from ShareUtil's "PASSNAME" store to entity and starts SaveTask.
 */
package net.quamebex.androidscnh.activity.fivejob;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.service.FivejobService;
import net.norbenix.base.BaseAsyncTask;
import net.norbenix.base.BaseListAdapter;
import net.norbenix.base.ViewHolder;
import net.norbenix.util.BaseModel;
import net.norbenix.util.DateUtil;
import net.norbenix.util.ShareUtil;
import net.norbenix.util.StringUtil;

public class ZeroProAddActivity extends BaseActivity {
    @BindView(R.id.tvTopTitle)
    TextView tvTitle;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.ptrlv)
    ListView lv;
    @BindView(R.id.cb_all)
    CheckBox cbAll;
    @BindView(R.id.all)
    LinearLayout llAll;
    @BindView(R.id.tv_count)
    TextView tvCount;
    /**
     * Shares convertList with the activity, so clearing and refilling that list followed by
     * notifyDataSetChanged is how the rows get refreshed.
     */
    private MAdapter mAdapter;
    private List<BaseModel> convertList = new ArrayList<>();
    /**
     * Query parameters for getZeroList; "areaIsn" is set only after an area is picked, and "orgid"
     * is rewritten on every load.
     */
    private HashMap<String, String> dataMap = new HashMap<>();
    private int mode, pageNo = 1;
    private FivejobService mService;
    /**
     * An id with no entry counts as unchecked everywhere it is read.
     */
    private Map<String, Boolean> checkMap = new HashMap<>();
    /**
     * Request payload for markForCheck, filled in submit() just before SaveTask runs.
     */
    private HashMap<String, String> entity = new HashMap<>();
    /**
     * True only while convert() sets a recycled checkbox from checkMap, so that setChecked call
     * doesn't count as a user tap.
     */
    private boolean mProtectFromCheck;
    /**
     * The 上报 button that submit() disabled; a failed submit gives it back.
     */
    private View submitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zero_pro_add);
        ButterKnife.bind(this);
        mService = new FivejobService(instance);
        init();
        setListener();
    }

    /**
     * 控件初始化
     */
    private void init() {
        tvTitle.setText("零问题上报");
        mAdapter = new MAdapter(instance, convertList, R.layout.li_person_sel);
        lv.setAdapter(mAdapter);
        new GetEntpList().execute(REFRESH);
    }

    /**
     * 设置控件各种事件反馈
     */
    private void setListener() {
        llAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only toggles cbAll; the resulting checked-change callback does the actual
                // selecting.
                cbAll.setChecked(!cbAll.isChecked());
            }
        });
        cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAll(isChecked);
            }
        });
    }

    /**
     * 全选或全不选
     *
     * @param isChecked
     */
    private void setAll(boolean isChecked) {
        // Only currently loaded ids are written, so after setAll every loaded item is either all
        // true or all false.
        for (BaseModel bm : convertList) {
            checkMap.put(bm.getStr("id"), isChecked);
        }
        count();
        // Redraws rows so each checkbox is re-read from checkMap in convert().
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 校验
     *
     * @param view
     */
    public void submit(View view) {
        // Builds a comma-joined list of the ids whose value is true, e.g. {a=true, b=false,
        // c=true} gives "a,c," before trimming; HashMap order decides the sequence.
        Object[] keys = checkMap.keySet().toArray();
        String ids = "";
        int length = keys.length;
        for (int i = 0; i < length; i++) {
            String key = (String) keys[i];
            boolean value = checkMap.get(key);
            if (value) {
                ids += key + ",";
            }
        }
        // With no true entries ids is empty, so the method warns and returns before anything is
        // disabled or sent; otherwise the trailing comma is cut with StringUtil.subStr.
        if (ids.length() > 1) {
            ids = StringUtil.subStr(ids, ids.length() - 1);
        } else {
            toastShort("请选择责任单位");
            return;
        }
        setBtnDisable(view);
        submitView = view;
        entity.put("ids", ids);
        entity.put("orgid", ShareUtil.getString(instance, "PASSNAME", "orgid", ""));
        entity.put("orgname", ShareUtil.getString(instance, "PASSNAME", "orgname", ""));
        entity.put("checkers", ShareUtil.getString(instance, "PASSNAME", "usernameCN", ""));
        entity.put("checkerid", ShareUtil.getString(instance, "PASSNAME", "userid", ""));
        entity.put("checkDt", DateUtil.getCurrentTime());
        new SaveTask(instance).execute();
    }

    /**
     * 统计
     */
    private void count() {
        // Example: 12 loaded items with 3 true entries displays 12 and 3 in the highlighted
        // colour.
        Object[] keys = checkMap.keySet().toArray();
        int count = 0;
        int length = keys.length;
        for (int i = 0; i < length; i++) {
            String key = (String) keys[i];
            boolean value = checkMap.get(key);
            if (value) {
                count++;
            }
        }
        tvCount.setText(Html.fromHtml("共<font color='#1a7bdd'>" + convertList.size() + "</font>家未检查，已选择<font color='#1a7bdd'>" + count + "</font>家"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request/result pair carries the picked area; data is read without a null check
        // on that path.
        if (requestCode == 20 && resultCode == 1) {
            tvArea.setText(data.getStringExtra("nodeName"));
            dataMap.put("areaIsn", data.getStringExtra("nodeisn"));
            new GetEntpList().execute(REFRESH);
        }
    }

    /**
     * 获取实有企业
     */
    private class GetEntpList extends AsyncTask<Integer, Void, List<BaseModel>> {

        @Override
        protected List<BaseModel> doInBackground(Integer... params) {
            dataMap.put("orgid", ShareUtil.getString(instance, "PASSNAME", "orgid", "0"));
            return mService.getZeroList(dataMap);
        }

        @Override
        protected void onPostExecute(List<BaseModel> baseModels) {
            // Clearing before refilling stops stale ids from a previous area from being counted or
            // submitted.
            checkMap.clear();
            convertList.clear();
            convertList.addAll(baseModels);
            count();
            // Keeps select-all in force across reloads; setAll redraws and recounts for the new
            // list.
            if (cbAll.isChecked()) {
                setAll(true);
            }
            mAdapter.notifyDataSetChanged();
            super.onPostExecute(baseModels);
        }
    }

    /**
     * 列表
     */
    private class MAdapter extends BaseListAdapter<BaseModel> {
        public MAdapter(Context context, List<BaseModel> data, int layoutResId) {
            super(context, data, layoutResId);
        }

        @Override
        public void convert(ViewHolder holder, final BaseModel item, int position) {
            TextView tvName = holder.getView(R.id.tv_name);
            tvName.setText(item.getStr("name"));
            final CheckBox cb = holder.getView(R.id.cb);
            final String id = item.getStr("id");
            // The listener is attached before setChecked below, so binding a recycled view fires
            // it once with this item's id.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(!mProtectFromCheck){
                        checkMap.put(id, isChecked);
                        count();
                    }
                }
            });
            // Brackets the programmatic setChecked so that call skips the map write and recount;
            // only user taps change checkMap.
            mProtectFromCheck = true;
            if(checkMap.get(id)!=null&&checkMap.get(id)){
                cb.setChecked(true);
            }else{
                cb.setChecked(false);
            }
            mProtectFromCheck = false;
            //绑列表项的监听器
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap flips the stored value, then a full redraw updates the checkbox
                    // instead of setting it here.
                    if(checkMap.get(id)!=null&&checkMap.get(id)){
                        checkMap.put(id, false);
                    }else{
                        checkMap.put(id, true);
                    }
                    count();
                    MAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 校验
     */
    private class SaveTask extends BaseAsyncTask {
        public SaveTask(Context context) {
            super(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return mService.markForCheck(entity);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            BaseModel bm = (BaseModel) result;
            // Only a "success" value of true counts as accepted.
            if (bm != null && Boolean.TRUE.equals(bm.getBoolean("success"))) {
                toastShort("提交成功");
                setResult(RESULT_OK);
                finish();
            } else {
                toastShort("提交失败");
                submitView.setBackgroundResource(android.R.color.transparent);
                submitView.setClickable(true);
            }
        }
    }
}
