/*
 * Shows one contact's details, fetched by the id in the contactid extra that ContactGroupActivity
 * sends when a contact is tapped outside select mode. FindInfoTask calls ContactService.getInfo
 * off the main thread in doInBackground and fills the text views in onPostExecute. The dial and
 * message buttons then read the number back from those views rather than from the model.
 */
package net.quamebex.androidscnh.activity.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.service.ContactService;
import net.norbenix.util.BaseModel;

/**
 * <p>Description: 通信录信息查看</p>
 */
public class ContactInfoActivity extends BaseActivity {
  private TextView nameEditText;

  private TextView phoneText;

  private TextView officetelText;

  private TextView faxText;

  private TextView clusterText;

  private TextView addrEditText;

  private TextView sexView;

  private TextView deptEditText;

  private TextView groupEditText;

  private BaseModel group = null;

  private String contactId;

  private String deleteResult = "";

  // 服务层对象
  private ContactService mService;

  HashMap<String, String> sexValueKeyMap = new HashMap<String, String>();

  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.contact_info_at);
    setTitle("联系人信息");
    mService = new ContactService(this);
    // Null if the extra is absent; it is passed as is to getInfo.
    contactId = getIntent().getStringExtra("contactid");
    init();
  }

  private void init() {
    nameEditText = (TextView) findViewById(R.id.contact_name);
    phoneText = (TextView) findViewById(R.id.contact_phone);
   officetelText = (TextView) findViewById(R.id.contact_officetel);
    faxText = (TextView) findViewById(R.id.contact_fax);
    clusterText = (TextView) findViewById(R.id.contact_cluster);
    addrEditText = (TextView) findViewById(R.id.contact_addr);
    sexView = (TextView) findViewById(R.id.contact_sex);
    deptEditText = (TextView) findViewById(R.id.contact_dept);
  
    groupEditText = (TextView) findViewById(R.id.contact_group);
    
    // The views are found first because onPostExecute writes to them; execute is called here on
    // the main thread.
    new FindInfoTask().execute(contactId);
  }

  /**
   * <p>Description:联系人详情异步连接类 。</p>
   */
  private class FindInfoTask extends AsyncTask<String, Void, BaseModel> {

    /**
     * Runs on a worker thread, so the blocking service call does not hold up the UI.
     */
    protected BaseModel doInBackground(String... params) {
      String contactId = params[0];
      return mService.getInfo(contactId);
    }

    /**
     * Runs on the main thread, so the text views can be written here; the phone and office numbers
     * set now are what callPhone, callTel and sendMessage later read.
     */
    protected void onPostExecute(BaseModel model) {
      super.onPostExecute(model);
      nameEditText.setText(ifnull(model.get("name") + "", ""));
      phoneText.setText(ifnull(model.getStr("phone"), ""));
      officetelText.setText(ifnull(model.getStr("tel"), ""));
      addrEditText.setText(ifnull(model.get("address") + "", ""));
      deptEditText.setText(ifnull(model.get("unit") + "", ""));
      groupEditText.setText(ifnull(model.get("groupname") + "", "未分组"));
      sexView.setText(ifnull(model.get("sexname") + "", ""));
    }

  }

  /**
   * <p>Description:拨打手机号码方法 。</p>
   *
   * @param view
   */
  public void callPhone(View view) {
    // An empty number returns early, so the dialer never opens with a bare tel: URI.
    if (phoneText.getText() == null || phoneText.getText().length() == 0) {
      return;
    }
    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneText.getText()));
    startActivity(intent);
  }

  /**
   * 拨打办公电话
   *
   * @param view
   */
  public void callTel(View view) {
    if (officetelText.getText() == null || officetelText.getText().length() == 0) {
      return;
    }
    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + officetelText.getText()));
    startActivity(intent);
  }
  /**
   * 发短信按钮
   *
   * @param view
   */
  public void sendMessage(View view) {
    if (phoneText.getText() == null || phoneText.getText().length() == 0) {
      return;
    }
    // The smsto URI opens a messaging app addressed to the mobile number, with sms_body preset to
    // an empty message.
    Uri smsToUri = Uri.parse("smsto:" + phoneText.getText());
    // 添加控制类型
    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);
    // 预置默认内容
    intent.putExtra("sms_body", "");
    startActivity(intent);
  }
}
