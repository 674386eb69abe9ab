/*
 * Shows a centered dialog where a department accepts a case task and forwards it with an opinion,
 * optionally naming a responsible person. The "back" extra selects the mode: for "1" the person
 * and phone rows are hidden and no person is required. Tapping the person field opens the contact
 * picker, and onActivityResult copies the pick into the entity map and prefills phone, name and
 * opinion. OK checks the fields. Then submit adds intent extras, the stored mobile and the field
 * text to the same map, and AcceptTask sends it via EventService.deptAccept; success returns
 * result 1, cancel returns 4.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.contact.ContactGroupActivity;
import net.quamebex.androidscnh.service.EventService;
import net.norbenix.base.BaseAsyncTask;
import net.norbenix.util.BaseModel;
import net.norbenix.util.ShareUtil;
import net.norbenix.view.TextDrawable;

public class DeptAcceptActivity extends BaseActivity {
    @BindView(R.id.et_dutyperson)
    TextDrawable etDutyPerson;
    @BindView(R.id.et_tel)
    EditText etTel;
    @BindView(R.id.et_opinion)
    EditText etOpinion;
    /**
     * Shared between the picker callback and submit, so a picked person's ids survive until OK; on
     * repeated submits keys are overwritten and none are removed.
     */
    private Map<String, String> entity = new HashMap<>();
    private EventService mService;
    @BindView(R.id.ll_person)
    LinearLayout llPerson;
    @BindView(R.id.ll_tel)
    LinearLayout llTel;
    //默认---0,回退---1
    private String back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dept_accept);
        mService = new EventService(instance);
        back = getIntent().getStringExtra("back");
        // The mode is sent with the request as well as controlling the layout; a missing extra is
        // stored as null.
        entity.put("back",back);

        // Must run before the visibility changes below, which use the bound rows.
        ButterKnife.bind(this.instance);
        if ("1".equals(back)) {
            llPerson.setVisibility(View.GONE);
            llTel.setVisibility(View.GONE);
        }
        setListener();
        setWindow();

    }

    private void setListener() {
        etDutyPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance, ContactGroupActivity.class);
                intent.putExtra("isSelect", true);
                // Request code 25 is what onActivityResult matches to read the picked contact.
                startActivityForResult(intent, 25);
            }
        });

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

    private void submit() {
        setBtnDisable(findViewById(R.id.tv_ok));
        entity.put("pid", getIntent().getStringExtra("pid"));
        entity.put("taskid", getIntent().getStringExtra("taskid"));
        entity.put("caseid", getIntent().getStringExtra("caseid"));
        // The user's own mobile is read from shared storage via ShareUtil, not typed into the
        // dialog.
        entity.put("tel", ShareUtil.getString(getApplicationContext(), "PASSNAME", "mobile_In_clound", ""));
        entity.put("procrslt", etOpinion.getText().toString());
        entity.put("dutytel",etTel.getText().toString());
        new AcceptTask(instance).execute();
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        // Only a pick (result 1) counts; backing out of the picker (result 4) leaves the earlier
        // choice and fields unchanged.
        if (requestCode == 25 && resultCode == 1) {
            // userid and dutyorgid are set only here, so a request sent without a pick carries
            // neither key.
            entity.put("userid",data.getStringExtra("personid"));
            entity.put("dutyorgid",data.getStringExtra("orgid"));
            String name = ifnull(data.getStringExtra("orgname"), "") + "--" + ifnull(data.getStringExtra("name"), "");
            etTel.setText(data.getStringExtra("called"));
            etDutyPerson.setText(name);
            // The opinion is prefilled from the picked name but stays editable; OK still checks it
            // as non-blank.
            etOpinion.setText("转请"+ name+"核办反馈");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void setWindow() {
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (d.getWidth() * 0.8);
        p.alpha = 1.0f; // 设置本身透明度
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * 非空判断
     */
    private Boolean checkifstop(View v) {
        // A duty person is required only when back is exactly "0"; a null or any other value skips
        // this check, and unlike the opinion the text is not trimmed.
        if (etDutyPerson.getText().toString().length() == 0&&"0".equals(back)) {
            errorAni(v);
            dialogToastNoCall("请输入负责人！");
            return true;
        }
        if (etOpinion.getText().toString().trim().length() == 0) {
            errorAni(v);
            dialogToastNoCall("请输入转批意见！");
            return true;
        }

        return false;
    }
private class AcceptTask extends BaseAsyncTask {
    public AcceptTask(Context context) {
        super(context);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return mService.deptAccept(entity);
    }

    @Override
    protected void onPostExecute(Object result) {
        BaseModel object = (BaseModel) result;
        // A response without a "success" of true counts as a failure, and the dialog stays open
        // with its OK button tappable again.
        if (object == null || !Boolean.TRUE.equals(object.getBoolean("success"))) {
            toast("保存失败", Toast.LENGTH_LONG);
            findViewById(R.id.tv_ok).setBackgroundResource(R.color.colorPrimary);
            findViewById(R.id.tv_ok).setClickable(true);
        } else {
            setResult(1);
            finish();
        }
        super.onPostExecute(result);
    }
}
}
