/*
 * Lists inspected units with their total score, case count, inspection details and an SMS notice
 * button. Tapping the score opens UnitScoreActivity for the unit, and tapping the row opens
 * FivejobAddActivity for a result. Tapping the SMS area asks for confirmation, then sends the
 * notice through FivejobService on a background task. A successful send sets the item's sentsms
 * flag in place and refreshes the list; the button then switches to its sent style, and any
 * further tap only shows a toast.
 */
package net.quamebex.androidscnh.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.fivejob.FivejobAddActivity;
import net.quamebex.androidscnh.activity.fivejob.UnitScoreActivity;
import net.quamebex.androidscnh.service.FivejobService;
import net.norbenix.base.BaseAsyncTask;
import net.norbenix.base.BaseListAdapter;
import net.norbenix.base.ViewHolder;
import net.norbenix.util.BaseModel;
import net.norbenix.util.StringUtil;

/**
 * Name:FivejobAdaptor
 * Description:政府扣分单位详细列表
 */
public class FivejobAdaptor extends BaseListAdapter<BaseModel> {

    /**
     * Request code for FivejobAddActivity; the host activity receives that screen's result under
     * this code.
     */
    private static final int ADD = 1;

    public FivejobAdaptor(Context context, List<BaseModel> items) {
        super(context, items, R.layout.li_fivejob);
    }

    @Override
    public void convert(ViewHolder holder, final BaseModel item, int position) {
        TextView tvSubobj = (TextView) holder.getView(R.id.tv_subobj);
        TextView tvGrade = (TextView) holder.getView(R.id.tv_grade);
        TextView tvOrgname = (TextView) holder.getView(R.id.tv_orgname);
        TextView tvPerson = (TextView) holder.getView(R.id.tv_person);
        TextView tvStartDt = (TextView) holder.getView(R.id.tv_startDt);
        TextView tvCasenum = (TextView) holder.getView(R.id.tv_casenum);
        RelativeLayout rlSend = (RelativeLayout) holder.getView(R.id.rl_send);
        ImageView ivSms = (ImageView) holder.getView(R.id.iv_sms);
        TextView tvSms = (TextView) holder.getView(R.id.tv_sms);
        TextView tvFocus = (TextView) holder.getView(R.id.tv_focus);
        // An is_focus value of 1 shows the focus mark; any other value, or null, hides it, which
        // also resets recycled rows.
        if ("1".equals(item.getStr("is_focus"))) {
            tvFocus.setVisibility(View.VISIBLE);
        } else {
            tvFocus.setVisibility(View.GONE);
        }
        // Both branches set every attribute of the send area, so a recycled row fully switches
        // between the sent and unsent styles.
        if ("1".equals(item.getStr("sentsms"))) {
            rlSend.setBackgroundColor(Color.parseColor("#f6f6f6"));
            ivSms.setBackgroundResource(R.drawable.sms_sent);
            tvSms.setTextColor(Color.parseColor("#b3b3b3"));
            tvSms.setText("短信已发送");
        } else {
            rlSend.setBackgroundColor(Color.parseColor("#f3faff"));
            ivSms.setBackgroundResource(R.drawable.sms_send);
            tvSms.setTextColor(Color.parseColor("#1a7bdd"));
            tvSms.setText("发送短信通知");
        }
        tvSubobj.setText(StringUtil.ifnull(item.getStr("unit_name")));
        tvOrgname.setText(StringUtil.ifnull(item.getStr("organ")));
        tvPerson.setText(StringUtil.ifnull(item.getStr("checkers")));
        tvStartDt.setText(StringUtil.subStr(item.getStr("check_dt"), 10));
        tvCasenum.setText(StringUtil.ifnull(item.getStr("cacnt"), "0"));
        // Exactly 10 is shown green and any other total red. The value is displayed with one
        // decimal and a 分 suffix, so 9.5 becomes 9.5分.
        if (item.getDouble("zfs") == 10) {
            tvGrade.setTextColor(mContext.getResources().getColor(R.color.score_green));
        } else {
            tvGrade.setTextColor(mContext.getResources().getColor(R.color.score_red));
        }
        tvGrade.setText(String.format("%.1f", item.getDouble("zfs")) + "分");
        tvGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UnitScoreActivity.class);
                intent.putExtra("id", item.getStr("unit_id"));
                mContext.startActivity(intent);
            }
        });
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casting mContext requires the adapter to have been created with a BaseActivity;
                // any other context throws ClassCastException on tap.
                Intent intent = new Intent(mContext, FivejobAddActivity.class);
                intent.putExtra("id", item.getStr("id"));
                intent.putExtra("status", item.getStr("status"));
                ((BaseActivity) mContext).startActivityForResult(intent, ADD);
            }
        });
        rlSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read at tap time, so a send that has already succeeded blocks a
                // repeat.
                if ("1".equals(item.getStr("sentsms"))) {
                    Toast.makeText(mContext, "短信已发送", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    sendSmsDialog(item);
                }
            }
        });
    }

    private void sendSmsDialog(final BaseModel item) {
        // The confirmation names the unit. The negative button only closes the dialog, and nothing
        // is sent.
        String msg = "是否确定给【" + item.getStr("unit_name") + "】发送短信通知？";
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("短信发送");
        builder.setMessage(msg);
        builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new SendTask(mContext).execute(item);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Sends one SMS notice off the main thread. The item is kept so onPostExecute can mark it
     * sent.
     */
    private class SendTask extends BaseAsyncTask {
        BaseModel item;

        public SendTask(Context context) {
            super(context);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Assigned on the worker thread and read in onPostExecute, which runs after
            // doInBackground returns.
            item = (BaseModel) params[0];
            Map<String, String> param = new HashMap<String, String>();
            // Builds the request from the item: the unit name, problem, check time, phone number
            // and record id.
            param.put("company", item.getStr("unit_name"));
            param.put("problem", item.getStr("problem"));
            param.put("time", StringUtil.subStr(item.getStr("check_dt"), 16));
            param.put("mobile", item.getStr("tel"));
            param.put("id", item.getStr("id"));
            return new FivejobService(mContext).sendSms(param);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A null result shows nothing. Otherwise the server message is toasted, and only a
            // success flag marks the item sent and redraws the list.
            BaseModel model = (BaseModel) result;
            if (model != null) {
                Toast.makeText(mContext, model.getStr("msg"), Toast.LENGTH_SHORT)
                        .show();
                if (model.getBoolean("success")) {
                    item.set("sentsms", "1");
                    notifyDataSetChanged();
                }
            }
        }
    }
}
