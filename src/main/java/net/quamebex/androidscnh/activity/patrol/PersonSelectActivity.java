/*
 * Shows a bottom-anchored window listing people, loaded ten at a time from CheckService by a
 * background task, with a search box, a reset, pull down to reload and pull up for the next page.
 * Each load builds its request in the shared dataMap and pageNo, then replaces or extends
 * convertList on the UI thread. Ticks live in checkMap keyed by row position, which the adapter
 * reads when drawing and writes on taps. confirm returns all ticked people as comma-joined strings
 * with result code 1, a row tap returns one id, and closeTree returns code 4.
 */
package net.quamebex.androidscnh.activity.patrol;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.service.CheckService;
import net.norbenix.base.BaseListAdapter;
import net.norbenix.base.ViewHolder;
import net.norbenix.util.BaseModel;
import net.norbenix.util.ShareUtil;
import net.norbenix.util.StringUtil;

public class PersonSelectActivity extends BaseActivity {

  @BindView(R.id.ptrlv)
  PullToRefreshListView lv;
  @BindView(R.id.et_search)
  EditText etSearch;
  @BindView(R.id.ll_search)
  LinearLayout llSearch;
  @BindView(R.id.ll_reset)
  LinearLayout llReset;
  @BindView(R.id.tree_title)
  TextView tvTitle;
  /**
   * Rows shown by the adapter; checkMap keys are indices into this list, so the two are cleared
   * together on refresh.
   */
  private List<BaseModel> convertList = new ArrayList<>();
  private MAdapter mAdapter;
  private int pageNo = 1;
  private HashMap<String, String> dataMap = new HashMap<>();
  private CheckService mService;
  private String isPatrol;//是否巡查人员
  /**
   * Row position to ticked state; a position that was never touched has no entry and counts as
   * unticked.
   */
  private Map<Integer, Boolean> checkMap = new HashMap<>();
  /**
   * True while the adapter sets a checkbox from checkMap, so that setChecked does not write back
   * into the map.
   */
  private boolean mProtectFromCheck = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_person_select);
    mService = new CheckService(instance);
    setWindow();
    init();
    setListener();
  }

  private void init() {
    ButterKnife.bind(instance);
    // A non-null extra changes the title and adds an isPatrol filter to every request.
    isPatrol = getIntent().getStringExtra("isPatrol");
    if (isPatrol != null) {
      tvTitle.setText("巡查人员选择");
    }
    initPtrListview(R.id.ptrlv);
    mAdapter = new MAdapter(instance, convertList, R.layout.li_person_sel);
    lv.setAdapter(mAdapter);
    new GetPersonList().execute(REFRESH);
  }

  private void setListener() {
    lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        new GetPersonList().execute(REFRESH);
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        new GetPersonList().execute(LOAD);
      }
    });
    llSearch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new GetPersonList().execute(REFRESH);
      }
    });
    llReset.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clears the ticks and the search text, then reloads page 1 with an empty search.
        checkMap.clear();
        etSearch.setText("");
        new GetPersonList().execute(REFRESH);
      }
    });
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The list's positions run one ahead of convertList, hence the minus one; this returns a
        // single id without name or card, under the same result code 1 as confirm.
        intent.putExtra("id", convertList.get(position - 1).getStr("id"));
        setResult(1, intent);
        finish();
      }
    });
  }

  /**
   * 设置弹窗窗口
   */
  private void setWindow() {
    Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
    WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
    p.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
    p.width = d.getWidth(); // 宽度设置为屏幕宽度
    p.alpha = 1.0f; // 设置本身透明度
    p.dimAmount = 0.7f; // 设置黑暗度
    getWindow().setAttributes(p);
    getWindow().setGravity(Gravity.BOTTOM);
  }

  public void confirm(View v) {
    Intent intent = new Intent();
    String ids = "";
    String name = "";
    String card = "";
    // Keys come from a HashMap, so the joined order follows its iteration rather than the list
    // order, and entries set to false are skipped.
    Object[] keyArray = checkMap.keySet().toArray();
    for (Object aKeyArray : keyArray) {
      int i = (int) aKeyArray;
      if (checkMap.get(i)) {
        ids += convertList.get(i).get("id") + ",";
        // Empty qualification numbers are left out, so card can hold fewer entries than ids and
        // names and is not aligned with them by position.
        if (!ifEmpty(convertList.get(i).get("qualfnumber"))) {
          card += convertList.get(i).get("qualfnumber") + ",";
        }
        name += convertList.get(i).get("name") + ",";
      }
    }
    // Each string ends with a comma after the loop, and trimming one character drops it; for
    // example ids 5 and 9 give "5,9," and then "5,9". With nothing ticked all three stay empty.
    if (ids.length() > 1) {
      ids = StringUtil.subStr(ids, ids.length() - 1);
    }
    if (name.length() > 1) {
      name = StringUtil.subStr(name, name.length() - 1);
    }
    if (card.length() > 1) {
      card = StringUtil.subStr(card, card.length() - 1);
    }
    intent.putExtra("id", ids);
    intent.putExtra("name", name);
    intent.putExtra("card", card);
    setResult(1, intent);
    finish();
  }

  @Override
  public void closeTree(View convertView) {
    // Closing returns result code 4 with no intent, unlike the selection paths, which use code 1.
    setResult(4);
    finish();
  }

  @Override
  protected void setBar() {

  }

  private class MAdapter extends BaseListAdapter<BaseModel> {

    MAdapter(Context context, List<BaseModel> data, int resId) {
      super(context, data, resId);
    }

    @Override
    public void convert(ViewHolder holder, final BaseModel item, final int position) {
      TextView tvName = (TextView) holder.getView(R.id.tv_name);
      tvName.setText(item.getStr("name"));

      CheckBox cb = (CheckBox) holder.getView(R.id.cb);
      cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Only a user's change of the box is recorded; the programmatic setChecked below runs
          // with the flag set.
          if (!mProtectFromCheck) {
            checkMap.put(position, isChecked);
          }
        }
      });
      // The listener is attached before setChecked, so without the flag, rebinding a recycled row
      // would fire it and write into checkMap.
      mProtectFromCheck = true;
      if (checkMap.get(position) != null && checkMap.get(position)) {
        cb.setChecked(true);
      } else {
        cb.setChecked(false);
      }
      mProtectFromCheck = false;
      // Tapping the row rather than the box flips the entry and redraws, and the rebind above then
      // shows the new state in the checkbox.
      holder.getConvertView().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (checkMap.get(position) != null && checkMap.get(position)) {
            checkMap.put(position, false);
          } else {
            checkMap.put(position, true);
          }
          notifyDataSetChanged();
        }
      });
    }
  }

  private class GetPersonList extends AsyncTask<Integer, Void, List<BaseModel>> {
    private int mode;//REFRESH是刷新，LOAD是加载更多
    private String search;

    @Override
    protected void onPreExecute() {
      // Reads the search text on the UI thread before the background work starts. Only
      // doInBackground writes dataMap, one task after another.
      search = etSearch.getText().toString();
      super.onPreExecute();
    }

    @Override
    protected List<BaseModel> doInBackground(Integer... params) {
      // pageNo is a shared field, but each task keeps its own mode for onPostExecute.
      dataMap.put("search", search);
      mode = params[0];
      if (mode == REFRESH) {
        pageNo = 1;
      } else {
        // Load more advances the shared page counter before the request; for example after three
        // pages a pull up asks for page 4, and an empty answer sets it back to 3 below.
        pageNo++;
      }
      if (isPatrol != null) {
        dataMap.put("isPatrol", isPatrol);
      }
      // The organisation id comes from shared preferences, with "0" when none is stored.
      dataMap.put("orgid",
          ShareUtil.getString(getApplicationContext(), "PASSNAME", "orgid", "0"));
      dataMap.put("pageNo", pageNo + "");
      dataMap.put("pageSize", "10");
      List<BaseModel> list = mService.getPersonList(dataMap);
      // An empty next page is asked for again on the next pull.
      if (mode != REFRESH && list.isEmpty()) {
        pageNo--;
      }
      return list;
    }

    @Override
    protected void onPostExecute(List<BaseModel> list) {
      // A refresh replaces the list and scrolls back to the top, while load more appends. The
      // ticks go with the old rows, because a new result set shifts the positions checkMap's keys
      // refer to.
      if (mode == REFRESH) {
        convertList.clear();
        checkMap.clear();
      }
      convertList.addAll(list);
      mAdapter.notifyDataSetChanged();
      ptrListView.onRefreshComplete();
      if (mode == REFRESH) {
        ptrListView.getRefreshableView().setSelection(0);
      }
      super.onPostExecute(list);
    }

  }
}
