/*
 * Form for creating or editing a simple-punishment record. Each field ends up in the entity map
 * under a spPunishInfo key, and SaveTask sends that map to AndroidService.savePunish. With an id
 * extra, the record and its document list are loaded from the service. Without one, the times and
 * creator fields are filled locally, and documents can be opened only after a first save has
 * stored the id the server returns. The reason, basis and officer selectors report back through
 * onActivityResult, and the document list is fetched again whenever a document screen returns or a
 * document is deleted.
 */
package net.quamebex.androidscnh.activity.punish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.android.util.IdCardUtil;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.patrol.CmSelectActivity;
import net.quamebex.androidscnh.activity.patrol.PersonSelectActivity;
import net.quamebex.androidscnh.service.AndroidService;
import net.norbenix.base.BaseAsyncTask;
import net.norbenix.base.BaseListAdapter;
import net.norbenix.base.ViewHolder;
import net.norbenix.util.BaseModel;
import net.norbenix.util.CheckFormUtil;
import net.norbenix.util.DateUtil;
import net.norbenix.util.ShareUtil;
import net.norbenix.util.StringUtil;
import net.norbenix.view.ScrollListView;

/**
 * 简易处罚新增Activity
 */
public class PunishAddActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     */
    private static final int PERSON_CODE = 2;
    private static final int DOCUMENT = 3;
    private static final int REASONCODE = 101;
    private static final int BASISCODE = 102;

    @BindView(R.id.tvTopTitle)
    TextView tvTitle;
    @BindView(R.id.btn_submit)
    TextView tvSubmit;
    @BindView(R.id.et_check_time)
    TextView tvCktime;
    @BindView(R.id.et_punish_time)
    TextView tvPunishtime;
    @BindView(R.id.et_person)
    TextView etPerson;
    @BindView(R.id.et_clause)
    TextView tvClause;
    @BindView(R.id.et_basis)
    TextView tvBasis;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.rg_sex)
    RadioGroup rgSex;
    @BindView(R.id.et_age)
    EditText etAge;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_punish_addr)
    EditText etPunishaddr;
    @BindView(R.id.et_reason)
    EditText tvReason;
    @BindView(R.id.et_org_address)
    EditText etOrg;
    @BindView(R.id.ll_submit)
    RelativeLayout rlSub;
    @BindView(R.id.et_idcard)
    EditText etIdcard;
    @BindView(R.id.et_cardno)
    TextView etCardno;
    @BindView(R.id.scLv)
    ScrollListView sclv;
    @BindView(R.id.recycler)
    RecyclerView recyclerView;

    /**
     * Request parameters for savePunish, keyed by spPunishInfo field. Some keys, such as sex, the
     * chosen reason, basis and officer ids, and the record id, are set as the user picks. The rest
     * are copied from the views in submitData.
     */
    private HashMap<String, String> entity = new HashMap<>();
    // id不为空是修改，为空是新增
    private String id;
    private CheckFormUtil cf;
    private AndroidService mService;
    /**
     * Shared with docAdapter, so GetDocTask changes this same list in place and then notifies the
     * adapter.
     */
    private List<BaseModel> docs = new ArrayList<>();
    private DocAdapter docAdapter;
    private IdCardUtil idCardUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punish_add);
        mService = new AndroidService(instance);
        ButterKnife.bind(this);
        init();
        setListener();
    }

    private void setListener() {
        idCardUtil = new IdCardUtil("");
        etIdcard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The ID number is checked only on focus loss with non-blank text. A number
                // IdCardUtil rejects (isCorrect() not 0) shows an error and leaves age alone.
                // Otherwise age is the current year minus the birth year read from idCardUtil; a
                // birth year 35 before the current year gives 35, and a result of 0 or less leaves
                // the field unchanged.
                if (etIdcard.getText().toString().trim().length() > 0) {
                    // Updated on every focus change before the check below, so getYear reads the
                    // text as it is now.
                    idCardUtil.setIdCardNum(etIdcard.getText().toString());
                    if (!hasFocus) {
                        if (etIdcard.getText().toString().length() > 0
                                && new IdCardUtil(etIdcard.getText().toString()).isCorrect() != 0) {
                            dialogToastNoCall("身份证格式错误！");
                            return;
                        }
                        int age = Integer.parseInt(DateUtil.getCurrentYear())
                                - Integer.parseInt(idCardUtil.getYear());
                        if (age > 0) {
                            etAge.setText(String.valueOf(age));
                        }
                    }
                }
            }
        });

        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any button other than rb_man counts as "2". submitData refuses to save until
                // this listener has put a sex into entity.
                if (checkedId == R.id.rb_man) {
                    entity.put("spPunishInfo.sex", "1");
                } else {
                    entity.put("spPunishInfo.sex", "2");
                }
            }
        });
        // Both selectors reuse CmSelectActivity and differ only in title, list URL and request
        // code; the picked name and id come back in onActivityResult.
        findViewById(R.id.btn_reason).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance, CmSelectActivity.class);
                intent.putExtra("attrName", "content");
                intent.putExtra("title", "违法违章事由");
                intent.putExtra("url", "jfs/ecssp/mobile/citymanage/simplyPunishCtr/getReasonList");
                startActivityForResult(intent, REASONCODE);
            }
        });
        findViewById(R.id.btn_basis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance, CmSelectActivity.class);
                intent.putExtra("attrName", "content");
                intent.putExtra("title", "处罚依据");
                intent.putExtra("url", "jfs/ecssp/mobile/citymanage/simplyPunishCtr/getBasisList");
                startActivityForResult(intent, BASISCODE);
            }
        });
    }
    /**
     * Passes the ID-card text as typed, even when it is empty.
     */
    public void history(View view){
        Intent intent=new Intent(this,PunishHistoryActivity.class);
        intent.putExtra("idCard",etIdcard.getText().toString());
        startActivity(intent);
    }
    public void personSelect(View view){
        // The chosen names, ids and card numbers come back under PERSON_CODE.
        Intent intent = new Intent(instance, PersonSelectActivity.class);
        intent.putExtra("isPatrol", "1");
        startActivityForResult(intent, PERSON_CODE);
    }
    /**
     * 初始化
     */
    private void init() {
        // The adapter is attached before any GetDocTask can run, and cf exists before addForm
        // registers fields with it.
        docAdapter = new DocAdapter(instance, docs);
        sclv.setAdapter(docAdapter);
        cf = new CheckFormUtil(instance);
        addForm();
        initPicSelector();
        tvTitle.setText("简易处罚上报");
        id = getIntent().getStringExtra("id");
        // Edit mode puts the id into entity so a save updates that record, then fetches the form
        // data and the document list. The status and creator fields are set only for a new record.
        if (id != null) {
            entity.put("spPunishInfo.id", id);
            new GetInfo(instance).execute(id);
            new GetDocTask().execute(id);
        } else {
            // For a new record the illegal time gets the current time, while the check time gets
            // only the current date.
            tvPunishtime.setText(DateUtil.getCurrentTime());
            tvCktime.setText(DateUtil.getCurrentDate());
            entity.put("spPunishInfo.status", "0");
            entity.put("spPunishInfo.creator", ShareUtil.getString(instance,
                    "PASSNAME", "usernameCN", ""));
            entity.put("spPunishInfo.creatorid", ShareUtil.getString(instance,
                    "PASSNAME", "userid", ""));
            entity.put("spPunishInfo.createorg", ShareUtil.getString(instance,
                    "PASSNAME", "orgname", ""));
            entity.put("spPunishInfo.createorgid", ShareUtil.getString(instance,
                    "PASSNAME", "orgid", ""));
        }

    }

    /**
     * 下一步（保存）
     *
     * @param view
     */
    public void save(View view) {
        // Type 0 keeps the screen open and stores the id returned by the server.
        submitData(0);
    }

    /**
     * 提交
     *
     * @param view
     */
    public void submit(View view) {
        // Type 1 closes the screen with RESULT_OK once the save succeeds.
        submitData(1);
    }

    /**
     * 文书
     *
     * @param view
     */
    public void document(View view) {
        openDoc();
    }

    /**
     * 执行打開文書管理
     */
    private void openDoc() {
        // Documents are tied to the saved record id, so a new record must be saved once before
        // this opens.
        if (id != null) {
            Intent intent = new Intent(instance, DocumentActivity.class);
            intent.putExtra("ckid", id);
            startActivityForResult(intent, DOCUMENT);
        } else {
            toastShort("请先保存当前记录！");

        }
    }

    /**
     * 保存简易处罚信息
     *
     * @param type 标识保存时是下一步还是提交
     */
    private void submitData(int type) {

        // Sex is checked before the registered fields. Only then are the view texts copied into
        // entity, and the ids already picked into entity are kept.
        if (ifEmpty(entity.get("spPunishInfo.sex"))) {
            dialogToastNoCall("请选择性别！");
            return;
        }
        if (!cf.checkWellFormed(true))
            return;
        if (type == 1) {
            // The submit button is disabled only for a final submit, so repeated saves remain
            // possible. A failed save gives it back.
            setBtnDisable(tvSubmit);
        }

        // Copied only after validation passes. Most texts are trimmed, but checkers, illegal
        // content and basis are sent as shown.
        entity.put("spPunishInfo.checkers", etPerson.getText().toString());
        entity.put("spPunishInfo.illegalcont", tvReason.getText().toString());
        entity.put("spPunishInfo.punishbasis", tvBasis.getText().toString());
        entity.put("spPunishInfo.attachids", getAttachIds());
        entity.put("spPunishInfo.name", etName.getText().toString().trim());
        entity.put("spPunishInfo.age", etAge.getText().toString().trim());
        entity.put("spPunishInfo.idcard", etIdcard.getText().toString().trim());
        entity.put("spPunishInfo.unitaddr", etOrg.getText().toString().trim());
        entity.put("spPunishInfo.tel", etPhone.getText().toString().trim());
        entity.put("spPunishInfo.illegaltime", tvPunishtime.getText().toString().trim());
        entity.put("spPunishInfo.illegaladdr", etPunishaddr.getText().toString().trim());
        entity.put("spPunishInfo.punishclause", tvClause.getText().toString().trim());
        entity.put("spPunishInfo.checktime", tvCktime.getText().toString().trim());
        entity.put("spPunishInfo.checkercardnos", etCardno.getText().toString().trim());
        new SaveTask(instance).execute(type);

    }

    /**
     * 添加验证项
     */
    private void addForm() {
        // Only these six views are required; age, phone, ID card and the rest may be left blank.
        cf.addText(etName, "请输入姓名！", true);
        cf.addText(tvPunishtime, "请输入违法违章时间！", true);
        cf.addText(etPunishaddr, "请输入违法违章地点！", true);
        cf.addText(tvReason, "请输入违法违章事由！", true);
        cf.addText(tvBasis, "请输入处罚依据！", true);
        cf.addText(etPerson, "请输入执法人员！", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PERSON_CODE:
                // Results count only when the selector returns code 1, so backing out leaves the
                // fields unchanged.
                if (resultCode == 1) {
                    etPerson.setText(data.getStringExtra("name"));
                    entity.put("spPunishInfo.checkerids", data.getStringExtra("id"));
                    etCardno.setText(data.getStringExtra("card"));
                }
                break;
            case DOCUMENT:
                // The list is fetched again on every return from a document screen, whatever the
                // result code.
                new GetDocTask().execute(id);
                break;
            case REASONCODE:
                if (resultCode == 1) {
                    tvReason.setText(data.getStringExtra("name"));
                    entity.put("spPunishInfo.illegalcontid", data.getStringExtra("id"));
                }
                break;

            case BASISCODE:
                if (resultCode == 1) {
                    tvBasis.setText(data.getStringExtra("name"));
                    entity.put("spPunishInfo.punishbasisid", data.getStringExtra("id"));
                }

                break;
            default:
                break;
        }

    }

    // 简易处罚信息保存实体
    private class SaveTask extends BaseAsyncTask {
        /**
         * Taken from the execute argument so onPostExecute knows whether this was a save (0) or a
         * submit (1).
         */
        private int type;

        public SaveTask(Context context) {
            super(context);
        }

        @Override
        protected Object doInBackground(Object... params) {

            type = (int) params[0];
            return mService.savePunish(entity);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            BaseModel model = (BaseModel) o;
            // Success requires a "success" of true; a false or missing one is a failure.
            if (model != null && Boolean.TRUE.equals(model.getBoolean("success"))) {
                if (type == 0) {
                    // After a first save, the id from the reply replaces null. Later saves then
                    // update this record, and openDoc can run.
                    id = model.getStr("id");
                    entity.put("spPunishInfo.id", id);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                toastShort("保存成功");
            } else {
                toastShort("保存失败");
                // Undoes setBtnDisable by restoring the colour and clickability, even after a
                // plain save where the button was never disabled.
                tvSubmit.setBackgroundResource(R.color.colorPrimary);
                tvSubmit.setClickable(true);
            }
        }
    }

    // 获取简易处罚信息
    private class GetInfo extends BaseAsyncTask {

        public GetInfo(Context context) {
            super(context);
        }

        @Override
        protected Object doInBackground(Object... params) {
            return mService.getPunishInfo((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            BaseModel model = (BaseModel) o;
            // Submit controls are hidden when the record belongs to another user or is closed
            // ("isclose" = "1"). A reply without "creatorid", such as a failed load, hides them too.
            if (!ShareUtil.getString(instance,
                    "PASSNAME", "userid", "").equals(model.getStr("creatorid")) ||
                    "1".equals(model.getStr("isclose"))) {
                rlSub.setVisibility(View.GONE);
            }
            setEditPic(model.getStr("attachids"));
            tvBasis.setText(StringUtil.ifnull(model.getStr("punishbasis")));
            tvReason.setText(StringUtil.ifnull(model.getStr("illegalcont")));
            etPerson.setText(StringUtil.ifnull(model.getStr("checkers")));
            etOrg.setText(StringUtil.ifnull(model.getStr("unitaddr")));
            etName.setText(StringUtil.ifnull(model.getStr("name")));
            etAge.setText(StringUtil.ifnull(model.getStr("age")));
            etIdcard.setText(StringUtil.ifnull(model.getStr("idcard")));
            etPhone.setText(StringUtil.ifnull(model.getStr("tel")));
            // The two lengths differ as the fields do in init, where the illegal time gets
            // getCurrentTime and the check time gets getCurrentDate.
            tvPunishtime.setText(StringUtil.subStr(model.getStr("illegaltime"), 16));
            etPunishaddr.setText(StringUtil.ifnull(model.getStr("illegaladdr")));
            tvClause.setText(StringUtil.ifnull(model.getStr("punishclause")));
            tvCktime.setText(StringUtil.subStr(model.getStr("checktime"), 10));
            etCardno.setText(StringUtil.ifnull(model.getStr("checkercardnos")));
            // Any sex other than "1", including none, checks rb_women. The check change fires the
            // listener, which fills spPunishInfo.sex in entity so a later save passes the sex
            // check.
            if ("1".equals(model.getStr("sex"))) {
                rgSex.check(R.id.rb_man);
            } else {
                rgSex.check(R.id.rb_women);
            }
        }
    }

    // 获取文书列表
    private class GetDocTask extends AsyncTask<String, Void, List<BaseModel>> {
        public GetDocTask() {
        }

        @Override
        protected List<BaseModel> doInBackground(String... params) {
            return mService.getDocList(params[0]);
        }

        @Override
        protected void onPostExecute(List<BaseModel> models) {
            // The list is replaced by the reply, not merged with it.
            docs.clear();
            docs.addAll(models);
            docAdapter.notifyDataSetChanged();
            super.onPostExecute(models);
        }
    }
    private class DeleteDoc extends AsyncTask<String, Void, BaseModel> {


        @Override
        protected BaseModel doInBackground(String... params) {
            return mService.deleteDoc(params[0]);
        }

        @Override
        protected void onPostExecute(BaseModel model) {
            // Like SaveTask, only a "success" of true counts. On success the list
            // is fetched again rather than the row being removed locally.
            if (model != null && Boolean.TRUE.equals(model.getBoolean("success"))) {
                new GetDocTask().execute(id);
            } else {
                toastShort("删除失败");
            }
            super.onPostExecute(model);
        }
    }
    // 文书列表适配器
    private class DocAdapter extends BaseListAdapter<BaseModel> {
        public DocAdapter(Context context, List<BaseModel> list) {
            super(context, list, R.layout.li_doc);
        }

        @Override
        public void convert(ViewHolder hold, final BaseModel item, int position) {
            TextView tvName = hold.getView(R.id.tvName);
            tvName.setText(ifnull(item.getStr("name"), ""));
            hold.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing doctmplid makes DocumentActivity open this document's template page
                    // rather than the picker.
                    Intent intent = new Intent(instance, DocumentActivity.class);
                    intent.putExtra("ckid", item.getStr("checkid"));
                    intent.putExtra("doctmplid", item.getStr("doctmplid"));
                    startActivityForResult(intent,DOCUMENT);

                }
            });
            hold.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Deletion needs confirmation first; on success DeleteDoc then refreshes the
                    // list.
                    new AlertDialog.Builder(instance)
                            .setIcon(R.drawable.qq_dialog_default_icon)
                            .setTitle("提示")
                            .setMessage("确认删除文书？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes by the document's own id, not by the check id used
                                    // to open it.
                                    new DeleteDoc().execute(item.getStr("id"));
                                    dialog.dismiss();

                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                    return true;
                }
            });
        }
    }
}
