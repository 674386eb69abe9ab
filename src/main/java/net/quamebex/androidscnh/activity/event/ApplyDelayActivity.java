/*
 * Shows a centered dialog where the user asks for a delay on a case task, entering a time and a
 * reason under a day limit passed by the caller. OK runs the blank checks. Then submit fills the
 * entity map from intent extras and both fields and starts DelayTask, which sends the map through
 * EventService.applyAuth off the UI thread. A successful save returns result 1 and closes; a
 * failure keeps the dialog open for a retry, and cancel returns 4.
 */
package net.quamebex.androidscnh.activity.event;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.service.EventService;
import net.norbenix.base.BaseAsyncTask;
import net.norbenix.util.BaseModel;

/**
 * 申请办理期限
 */

public class ApplyDelayActivity extends BaseActivity {
    @BindView(R.id.et_time)
    EditText etTime;
    @BindView(R.id.et_desc)
    EditText etDesc;
    private EventService mService;
    private Map<String, String> entity = new HashMap<>();
    @BindView(R.id.tv_limit)
    TextView tvLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_delay);
        // Binding has to follow setContentView so the views exist, and init must come after it
        // because it writes to tvLimit.
        ButterKnife.bind(this.instance);
        mService = new EventService(this.instance);
        init();
        setListener();
        setWindow();

    }

    /**
     * 初始化查询限制天数
     */
    private void init() {
        // The "limittime" extra must be a decimal number of milliseconds; a missing or non-numeric
        // value makes Long.valueOf throw.
        long limit = Long.valueOf(getIntent().getStringExtra("limittime"));
        // The division is done in long arithmetic before widening to float, so partial days are
        // dropped: 129600000 ms (1.5 days) gives 1 and shows as "1.0".
        float limit_day = limit / (1000 * 60 * 60 * 24);
        tvLimit.setText("（不能超过" + limit_day + " 天）");
    }

    private void setListener() {
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkifstop(v)) return;
                submit();
            }
        });
        findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(4);
                finish();
            }
        });
    }

    /**
     * 提交申请
     */
    private void submit() {
        // The OK button is disabled before the request so a second tap cannot send it again;
        // onPostExecute makes it clickable again only on failure.
        setBtnDisable(findViewById(R.id.tv_ok));
        for (String key : new String[]{"taskid", "caseid", "pid"}) {
            entity.put(key, getIntent().getStringExtra(key));
        }
        entity.put("time", etTime.getText().toString());
        entity.put("reason", etDesc.getText().toString());
        new DelayTask(instance).execute();
    }

    /**
     * 非空判断
     */
    private Boolean checkifstop(View v) {
        if (etTime.getText().toString().trim().length() == 0) {
            errorAni(v);
            dialogToastNoCall("请输入延期时间！");
            return true;
        }
        if (etDesc.getText().toString().trim().length() == 0) {
            errorAni(v);
            dialogToastNoCall("请输入申请原因！");
            return true;
        }
        return false;
    }

    /**
     * 配置dialog窗口
     */
    private void setWindow() {
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The window takes 80% of the display width, truncated to whole pixels, e.g. 1080 px gives
        // 864.
        p.width = (int) (d.getWidth() * 0.8);
        p.alpha = 1.0f; // 设置本身透明度
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER);
    }


    /**
     * 申请办理期限
     */
    private class DelayTask extends BaseAsyncTask {
        public DelayTask(Context context) {
            super(context);
        }

        @Override
        protected Object doInBackground(Object... params) {
            return mService.applyAuth(entity);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Success requires getBoolean("success") to return Boolean.TRUE; false or a null value
            // both take the failure branch.
            if (!Boolean.TRUE.equals(((BaseModel) result).getBoolean("success"))) {
                toast("保存失败", Toast.LENGTH_LONG);
                findViewById(R.id.tv_ok).setBackgroundResource(R.color.colorPrimary);
                findViewById(R.id.tv_ok).setClickable(true);
            } else {
                setResult(1);
                finish();
            }
        }
    }
}
