/*
 * Shows the details of one administrative penalty or enforcement item, chosen by the "id" and
 * "type" extras. init binds the views and picks the title from "type" ("1" for penalty, anything
 * else for enforcement). Only after that does GetInfo start, because its onPostExecute writes into
 * those views. GetInfo fetches the record through KnowledgeService and parses the two HTML fields
 * off the main thread, handing them over in textDepend and textCase.
 */
package net.quamebex.androidscnh.activity.knowledge;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.service.KnowledgeService;
import net.norbenix.base.BaseAsyncTask;
import net.norbenix.util.BaseModel;
import net.norbenix.util.HtmlImageGetter;

/**
* 行政事项详情
*/

public class AdminInfoActivity extends BaseActivity {

    @BindView(R.id.tvTopTitle)
    TextView tvTitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_child)
    TextView tvChild;
    @BindView(R.id.tv_depend)
    TextView tvDepend;
    @BindView(R.id.tv_case)
    TextView tvCase;

    private KnowledgeService mService;

    private Spanned textDepend;
    private Spanned textCase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_info);

        mService = new KnowledgeService(instance);

        init();

        new GetInfo(instance).execute();
    }

    private void init() {
        ButterKnife.bind(instance);
        if ("1".equals(getIntent().getStringExtra("type"))) {
            tvTitle.setText("行政处罚事项详情");
        } else {
            tvTitle.setText("行政强制事项详情");
        }
    }

    private class GetInfo extends BaseAsyncTask {
        public GetInfo(Context context) {
            super(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The result holds an "info" model with name, basis and situation, and an "item" list
            // whose entries each carry a "name".
            BaseModel baseModel = mService.getAdminInfo(getIntent().getStringExtra("id"));
            BaseModel info = (BaseModel) baseModel.get("info");
            // Html.fromHtml runs with HtmlImageGetter for img tags here, in the background rather
            // than in onPostExecute.
            textDepend = Html.fromHtml(ifnull(info.getStr("basis"), ""), new HtmlImageGetter(), null);
            textCase = Html.fromHtml(ifnull(info.getStr("situation"), ""), new HtmlImageGetter(), null);
            return baseModel;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            BaseModel baseModel = (BaseModel) o;
            BaseModel info = (BaseModel) baseModel.get("info");
            List<BaseModel> item = (List<BaseModel>) baseModel.get("item");
            tvName.setText(ifnull(info.getStr("name"), ""));
            tvDepend.setText(textDepend);
            tvCase.setText(textCase);
            // Each sub-item name is followed by a newline, so items A and B give "A\nB\n"; an
            // empty list leaves the view blank.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < item.size(); i++) {
                sb.append(item.get(i).getStr("name")).append("\n");
            }
            tvChild.setText(sb.toString());
        }
    }
}
