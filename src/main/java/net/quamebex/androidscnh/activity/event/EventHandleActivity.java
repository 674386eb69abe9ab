/*
 * Shows one event's detail and its handling log, and sends the user on to accept, return or
 * feedback screens depending on the "handle" extra. onCreate binds the views and reads the intent
 * extras in initLayoutView, then starts GetEventInfo. That task's background call to EventService
 * fills the header through setEventInfo, stores the detail in eventData and fills the log list
 * through setEventLog. accept and pullBack start child activities with request code 104, and a
 * child finishing with result 1 reloads the detail and hides the submit bar. Leaving through
 * back() reports 1 to the caller if such a reload happened, otherwise 4.
 */
package net.quamebex.androidscnh.activity.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.adapter.EventLogsAdapter;
import net.quamebex.androidscnh.service.EventService;
import net.norbenix.base.BaseAsyncTask;
import net.norbenix.util.BaseModel;
import net.norbenix.util.StringUtil;

import org.json.JSONException;

/**
 * 事件处置页面
 *
 */
public class EventHandleActivity extends BaseActivity implements View.OnClickListener {

  TextView tvDepartmentName;
  TextView tvEventDate;
  TextView tvDescription;
  TextView tvPersonName;
  ListView lvLogs;
  ImageView ivAvatar;
  private static final int UPDATE_TASK = 1;
  private EventService mService;//办理事件的服务
  private String eventid;//事件id
  private String srctype;//事件来源
  private String step;//事件步骤
  private String isfinish;//是否已完成
  private String pid;
  private String typename;//事件类型名称
  private String taskid;//任务Id
  /**
   * feedBackAble is read once from the intent and, when true, makes rlFeedBack visible.
   */
  private boolean feedBackAble, firstClick;
  /**
   * Activity-owned copy of the log rows handed to EventLogsAdapter; setEventLog refills it in
   * place rather than replacing the list object.
   */
  private List<BaseModel> logs = new ArrayList<BaseModel>();
  BaseModel eventData;//事件信息，用于退办传递参数
  @BindView(R.id.tvNo)
  TextView tvNo;//事件编号
  @BindView(R.id.tvAddr)
  TextView tvAddr;//地址
  @BindView(R.id.tvType)
  TextView tvType;//类型
  @BindView(R.id.tvUpdataName)
  TextView tvUpdataName;
  @BindView(R.id.rlLocate)
  RelativeLayout rlLocate;//定位
  /**
   * Set once any child screen returns result 1; back() turns it into result 1 for this screen's
   * own caller.
   */
  private boolean isChange = false;
  /**
   * Raw "handle" extra. "0" sends both actions to DeptAcceptActivity; "2" keeps the bar but hides
   * tvBack; "1" and "3" hide the bar. Any other value, including null, keeps the bar with
   * FeedbackActivity and ApplyDelayActivity as the targets.
   */
  private String handle;
  @BindView(R.id.tvTopTitle)
  TextView tvTitle;
  @BindView(R.id.ll_submit)
  LinearLayout llSub;
  @BindView(R.id.tv_ok)
  TextView tvOk;
  @BindView(R.id.ll_content)
  LinearLayout llContent;
  @BindView(R.id.tv_back)
  TextView tvBack;
  @BindView(R.id.rlFeedBack)
  RelativeLayout rlFeedBack;
  @BindView(R.id.rlCall)
  RelativeLayout rlCall;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_event_handle);
    initLayoutView();
    initListencer();
    GetEventInfo getEventInfo = new GetEventInfo(this);
    getEventInfo.execute();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any child that ends with result 1 counts as a change, whatever the request code. The detail
    // is fetched again, and the submit bar is removed with the content's bottom margin zeroed, as
    // initLayoutView does for handle "1" and "3".
    if (resultCode == 1) {
      GetEventInfo getEventInfo = new GetEventInfo(this);
      getEventInfo.execute();
      isChange = true;
      llSub.setVisibility(View.GONE);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llContent
          .getLayoutParams();
      layoutParams.bottomMargin = 0;
      llContent.setLayoutParams(layoutParams);

    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * 初始化布局
   */
  private void initLayoutView() {
    // Binding has to come first, because the handle branch below touches tvBack, tvOk, llSub and
    // llContent, which stay null until ButterKnife assigns them.
    ButterKnife.bind(this);
    pid = getIntent().getStringExtra("pid");
    handle = getIntent().getStringExtra("handle");
    if ("2".equals(handle)) {
      tvBack.setVisibility(View.GONE);
      tvOk.setText("办结反馈");
    } else if ("3".equals(handle) || "1".equals(handle)) {
      llSub.setVisibility(View.GONE);//不显示处置按钮
      // The bottom margin is reset to 0 together with hiding the bar; the cast requires
      // llContent's layout params to be RelativeLayout params.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llContent
          .getLayoutParams();
      layoutParams.bottomMargin = 0;
      llContent.setLayoutParams(layoutParams);
    }
    eventid = getIntent().getStringExtra("id");
    srctype = getIntent().getStringExtra("srctype");
    step = getIntent().getStringExtra("step");
    isfinish = getIntent().getStringExtra("isfinish");
    /*
     * 没有传递过来的typename的值，即为 其他
     */
    String obj = getIntent().getStringExtra("typename");
    typename = ifnull(obj, "其他");
    taskid = getIntent().getStringExtra("taskid");
    // The title falls back to "事件处置" when no "title" extra is given.
    String tl = ifnull(getIntent().getStringExtra("title"), "事件处置");
    tvTitle.setText(tl);
    feedBackAble = getIntent().getBooleanExtra("feedBackAble", false);
    if (feedBackAble) {
      rlFeedBack.setVisibility(View.VISIBLE);
    }
    mService = new EventService(this);
    // These views have no @BindView, so they are looked up here by id after binding.
    ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
    tvDepartmentName = (TextView) findViewById(R.id.tvDepartmentName);
    tvEventDate = (TextView) findViewById(R.id.tvEventDate);
    tvDescription = (TextView) findViewById(R.id.tvDescription);
    tvPersonName = (TextView) findViewById(R.id.tvPersonName);
    lvLogs = (ListView) findViewById(R.id.lvLogs);
    tvType.setBackgroundResource(R.drawable.event_unfinish);
  }

  /**
   * 退回
   */
  private void back() {
    // 1 tells the caller the event changed (EventListActivity reloads only on 1 for its requests
    // 100 and 102); 4 means nothing was changed here.
    if (isChange) {
      setResult(1);
    } else {
      setResult(4);
    }
    finish();
  }

  @Override
  public void onBackPressed() {
    back();
  }

  /**
   * 接受
   */
  public void accept(View v) {
    Intent in = new Intent();
    // For handle "0", pullBack opens the same DeptAcceptActivity, and the two actions differ only
    // in the "back" extra ("0" here, "1" there).
    if ("0".equals(handle)) {
      in.setClass(instance, DeptAcceptActivity.class);
    } else {
      in.setClass(instance, FeedbackActivity.class);
    }
    in.putExtra("back", "0");
    in.putExtra("taskid", taskid);
    in.putExtra("caseid", eventid);
    in.putExtra("pid", pid);
    // onActivityResult does not check 104; only the result code 1 matters.
    startActivityForResult(in, 104);
  }

  /**
   * 退单
   */
  public void pullBack(View v) {
    Intent in = new Intent();
    if ("0".equals(handle)) {
      in.setClass(instance, DeptAcceptActivity.class);
    } else {
      in.setClass(instance, ApplyDelayActivity.class);
    }
    in.putExtra("back", "1");
    in.putExtra("taskid", taskid);
    in.putExtra("caseid", eventid);
    in.putExtra("pid", pid);
    // eventData is only set once GetEventInfo has loaded the detail; until then there is no limit
    // to pass, so the tap does nothing.
    if (eventData == null) {
      return;
    }
    in.putExtra("limittime", eventData.getStr("orgnlimittime"));
    startActivityForResult(in, 104);
  }

  /**
   * 返回
   */
  @Override
  public void fh(View v) {
    back();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {

    }
  }

  /**
   * 设置处置记录
   */
  private void setEventLog(List<BaseModel> logs) {
    // A null list leaves the previous rows and adapter untouched. Otherwise initItems runs on the
    // incoming rows with the keys attachids and types, and a fresh adapter gets items on each
    // load.
    if (logs != null) {
      this.logs.clear();// 清除原有值
      this.logs.addAll(logs);
      this.initItems(logs, "attachids", "types");
      lvLogs.setAdapter(new EventLogsAdapter(EventHandleActivity.this, this.logs, items));
    }
  }

  /**
   * 初始化事件信息
   */
  private void setEventInfo(BaseModel obj) {
    if (obj != null) {
      tvDepartmentName.setText(ifnull(obj.getStr("casetitle"), ""));
      tvEventDate.setText(StringUtil.subStr(obj.getStr("incidenttime"), 16));
      tvNo.setText(ifnull(obj.getStr("billno"), ""));
      tvDescription.setText(ifnull(obj.getStr("casedesc"), ""));
      tvUpdataName.setText("上报人：" + ifnull(obj.getStr("uploadman"), ""));
      tvAddr.setText(ifnull(obj.getStr("position"), ""));
      tvType.setText(ifnull(typename, "其他"));
      // srctype "1" through "7" each select their own eventtype_N icon; any other value shows
      // event_message.
      switch (srctype) {
        case "1":
          ivAvatar.setImageResource(R.drawable.eventtype_1);
          break;
        case "2":
          ivAvatar.setImageResource(R.drawable.eventtype_2);
          break;
        case "3":
          ivAvatar.setImageResource(R.drawable.eventtype_3);
          break;
        case "4":
          ivAvatar.setImageResource(R.drawable.eventtype_4);
          break;
        case "5":
          ivAvatar.setImageResource(R.drawable.eventtype_5);
          break;
        case "6":
          ivAvatar.setImageResource(R.drawable.eventtype_6);
          break;
        case "7":
          ivAvatar.setImageResource(R.drawable.eventtype_7);
          break;
        default:
          ivAvatar.setImageResource(R.drawable.event_message);
      }
      //设置事件图片
      initInfoGallery(obj.getStr("attachids"));
      // The phone is captured when the detail loads. Each non-null reload replaces the rlCall
      // listener, so a tap dials the number from the latest loaded detail.
      String phone = obj.getStr("uploadmantel");
      rlCall.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          call(phone);
        }
      });
    }
  }

  public void feedback(View v) {
  }

  /*
   * 获取事件基本信息
   */
  private class GetEventInfo extends BaseAsyncTask {
    public GetEventInfo(Context context) {
      super(context);
    }

    @Override
    protected void onPostExecute(Object result) {
      // The result carries the detail and the log as strings under "detail" and "log"; the detail
      // is parsed with getObjInfo and the log with getObjsInfo.
      BaseModel map = (BaseModel) result;
      try {
        BaseModel objInfo = getObjInfo(map.getStr("detail"));
        setEventInfo(objInfo);
        eventData = objInfo;// 传递参数时用
        List<BaseModel> objsInfo = getObjsInfo(map.getStr("log"));
        setEventLog(objsInfo);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object... arg0) {
      // Runs off the main thread, using the eventid and srctype set by initLayoutView.
      return mService.getEventHandleDetail(eventid, srctype);
    }
  }

  private void initListencer() {
  }
}
