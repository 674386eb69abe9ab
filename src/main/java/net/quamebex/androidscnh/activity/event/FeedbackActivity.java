/*
 * Collects a free-text description of how a case was handled, in a dialog-sized screen, and posts
 * it as a feedback request. The request also carries the pid, taskid and caseid from the launching
 * Intent, the stored mobile number and the attachment ids. onCreate binds the views, creates the
 * EventService and the picture selector, wires the OK and cancel buttons and sizes the window. OK
 * checks the text, then submit fills the shared entity map and starts FeedbackTask, whose
 * background call reads that map. The caller gets result code 1 on success and 4 on cancel; a
 * failed save leaves the screen open.
 */
package net.quamebex.androidscnh.activity.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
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
import net.norbenix.util.ShareUtil;

public class FeedbackActivity extends BaseActivity {
    /**
     * Request body shared with FeedbackTask; submit rewrites every key on each call, so a repeated
     * submit sends the latest values.
     */
    private Map<String, String> entity = new HashMap<>();
    private EventService mService;
    @BindView(R.id.et_desc)
    EditText etDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feedback);
        // Binding must happen before anything reads etDesc, such as checkifstop on the OK click.
        ButterKnife.bind(instance);
        mService = new EventService(instance);
        initPicSelector();
        setListener();
        setWindow();
    }

    private void setListener() {
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or blank description stops here, so no request is built.
                if (checkifstop(v)) {
                    return;
                }
                submit();
            }
        });
        findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 4 tells the caller the dialog was cancelled, as opposed to 1 after a
                // successful save.
                setResult(4);
                finish();
            }
        });
    }

    private void submit() {
        // Disabling OK first keeps a second tap from starting another FeedbackTask while one is
        // running.
        setBtnDisable(findViewById(R.id.tv_ok));
        entity.put("pid", getIntent().getStringExtra("pid"));
        entity.put("taskid", getIntent().getStringExtra("taskid"));
        entity.put("caseid", getIntent().getStringExtra("caseid"));
        entity.put("tel", ifnull(ShareUtil.getString(getApplicationContext(), "PASSNAME", "mobile_In_clound", ""), ""));
        entity.put("procrslt", etDesc.getText().toString());
        entity.put("attachIds", getAttachIds());
        new FeedbackTask(instance).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setWindow() {
        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // For example, a 1080-pixel-wide display gives an 864-pixel dialog; the int cast drops any
        // fraction.
        p.width = (int) (d.getWidth() * 0.8);// 宽度为屏幕 的0.8
        p.alpha = 1.0f;// 1.0表示不透明
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER);
    }

    private Boolean checkifstop(View view) {
        // Because of trim, a description made only of spaces counts as empty.
        if (etDesc.getText().toString().trim().length() == 0) {
            errorAni(view);
            dialogToastNoCall("请输入处置情况！");
            return true;
        }
        return false;
    }

    /**
     * 提交反馈的任务
     */
    private class FeedbackTask extends BaseAsyncTask {
        public FeedbackTask(Context context) {
            super(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the UI thread and reads the entity map that submit filled before calling
            // execute.
            return mService.feedback(entity);
        }

        @Override
        protected void onPostExecute(Object obj) {
            BaseModel result = (BaseModel) obj;
            // A null result or a response without a true success counts as a failure and keeps
            // the dialog open for another try.
            if (result == null || !Boolean.TRUE.equals(result.getBoolean("success"))) {
                toast("保存失败", Toast.LENGTH_LONG);
                findViewById(R.id.tv_ok).setBackgroundResource(R.color.colorPrimary);
                findViewById(R.id.tv_ok).setClickable(true);
            } else {
                setResult(1);
                finish();
            }
            super.onPostExecute(obj);
        }
    }
}
