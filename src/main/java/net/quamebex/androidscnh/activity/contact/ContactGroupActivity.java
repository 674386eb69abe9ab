/*
 * Browses a contact directory one group level at a time and searches it, loading each level and
 * each query from the server on a background thread and showing the reply through a main-thread
 * Handler. A tap on a group pushes "id,name" onto upperId and reloads, and the up button pops it;
 * upperId always starts with a null entry for the top level. Both lists use GroupAdapter, which
 * draws group rows and contact rows with separate layouts. When started with the isSelect extra, a
 * tapped contact is returned to the caller as a result instead of opening ContactInfoActivity, and
 * the server requests carry isSelect=1.
 */
package net.quamebex.androidscnh.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.service.ContactService;
import net.quamebex.phone.CallOutgoingActivity;
import net.quamebex.phone.LinphoneManager;
import net.quamebex.phone.LinphoneService;
import net.norbenix.util.BaseModel;
import net.norbenix.util.ShareUtil;

import org.json.JSONException;

/**
 * 通信录管理
 */
public class ContactGroupActivity extends BaseActivity {
	// 通讯录一级目录
	private ListView contactGroupView = null;

	/**
	 * Panel holding the search box and its result list; shown by searchContacts, hidden by
	 * fhContact, the back key and any group tap.
	 */
	private FrameLayout flSearch;

	private EditText etSearch;

	// 搜索框的内容
	private String searchStr;

	// 搜索框的清除按钮
	private ImageView ivClear;

	// 搜索内容的ListView
	private ListView searchListView = null;

	// 所在分组和所在分组的返回按钮
	private RelativeLayout rlupper;

	/**
	 * Title of the open level; initlist leaves it unchanged while groupName is null, so at start
	 * it keeps whatever text it already has.
	 */
	private TextView tvGroupName;

	// 实际的联系人和分组数据
	private List<BaseModel> actualList = new ArrayList<BaseModel>();

	// 实际的搜索数据
	private List<BaseModel> actualSearchList = new ArrayList<BaseModel>();

	// 显示上一页每个分组的id
	private List<String> upperId;

	/**
	 * Id of the open group, null at the top level, which initlist sends as groupid.
	 */
	private String groupId;

	private String groupName;

	/**
	 * Row kinds returned by getItemViewType; their values must stay below TYPECOUNT, as ListView
	 * requires view types from 0 to getViewTypeCount() - 1.
	 */
	private static final int CONTACTTYPE = 0;
	private static final int GROUPTYPE = 1;

	private static final int TYPECOUNT = 2;

	private static final int SHOWALPHA = 10;

	// list页面实例
	private GroupAdapter groupAdapter;
	// 搜索页面实例
	private GroupAdapter searchAdapter;
	private ContactService mService;

	/**
	 * Set from the launching intent's isSelect extra; it switches contact taps, the back key and
	 * contactfh to return a result to the caller.
	 */
	private boolean isSelect = false;

	// 初始数据，初始化后台运行的服务对象
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mService = new ContactService(this);
		setContentView(R.layout.contact_group_at);
		isSelect = this.getIntent().getBooleanExtra("isSelect", false);
		// init must run before initlist, because initlist reads upperId and the views that init
		// finds.
		init();
		setListener();
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		initlist();
	}

	private void init() {
		ivClear = (ImageView) findViewById(R.id.iv_clearSearch);
		searchListView = (ListView) findViewById(R.id.lv_contact_search);
		etSearch = (EditText) findViewById(R.id.et_search);
		flSearch = (FrameLayout) findViewById(R.id.fl_search_contact);
		rlupper = (RelativeLayout) findViewById(R.id.rl_upper);
		upperId = new ArrayList<String>();
		// The null entry stands for the top level and is never popped, since upper only removes
		// entries while more than one remains.
		upperId.add(null);
		tvGroupName = (TextView) findViewById(R.id.tv_groupname);
		contactGroupView = (ListView) findViewById(R.id.lv_contact_group);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// 新建的布局作为将要填充ListView.EmptyView的View
		View view = layoutInflater.inflate(R.layout.empty_view, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		( (LinearLayout) view).setGravity(Gravity.CENTER);
		// 需要的add至ListView的父布局中，ListView是在布局文件中写的
		( (ViewGroup) contactGroupView.getParent()).addView(view);
		// 增加完成后再为布局ListView的EmptyView属性
		contactGroupView.setEmptyView(view);
		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the text fires afterTextChanged, which empties the search results and
				// hides this button.
				etSearch.setText("");
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// The query is trimmed, so whitespace-only input clears the results like empty
				// input, yet the clear button below tests the untrimmed text and stays visible.
				searchStr = etSearch.getText().toString().trim();
				if ( !searchStr.equals("")) {
					// Each edit starts a new request; older replies are then ignored because
					// searchStr already holds the newer text.
					searchList();
				} else {
					actualSearchList.clear();
					if (searchAdapter != null) {
						searchAdapter.notifyDataSetChanged();
					}
				}
				if (etSearch.getText().toString().length() > 0) {
					ivClear.setVisibility(View.VISIBLE);
				} else {
					ivClear.setVisibility(View.GONE);
				}
			}

		});

	}

	/**
	 * Runs the search POST off the main thread and hands the outcome to searchHandler: what 1
	 * means obj holds the parsed list, what 2 means a failure, an empty reply or a null parse.
	 * The message carries the query it answers.
	 */
	private void searchList() {
		// The query is copied now because searchStr can change before the thread runs.
		final String query = searchStr;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				String orgIsn = "0";
				String userId = "0";
				String resutArray = "";
				Message msg = new Message();
				msg.getData().putString("searchStr", query);
				try {
					orgIsn = ShareUtil.getString(ContactGroupActivity.this
							.getApplicationContext(), "PASSNAME", "orgIsn", "0");
					userId = ShareUtil
							.getString(ContactGroupActivity.this
									.getApplicationContext(), "PASSNAME",
									"userid", "0");
					params.put("orgIsn", orgIsn);
					params.put("userId", userId);
					params.put("searchStr", query);
					if (isSelect) {
						params.put("isSelect", "1");
					} else {
						params.put("isSelect", "0");
					}
					// Blocking server call, made on this worker thread so the UI is not held up
					// while it waits.
					resutArray = mService.connServerForResultPost(
							"jfs/ecssp/mobile/contactCtr/search",
							params);
				} catch (Exception e) {
					// resutArray stays empty after an exception, so the length test below also
					// ends in what 2.
					msg.what = 2;
					Log.e("mars", ( e.getMessage() == null ? e.toString() : e
							.getMessage()));
				}
				// An empty reply and a reply that getObjsInfo parses to null both end as what 2.
				if (resutArray.length() > 0) {
					try {
						List<BaseModel> data = getObjsInfo(resutArray);
						msg.obj = data;
						if (data == null) {
							msg.what = 2;
						} else {
							msg.what = 1;
						}
					} catch (JSONException e) {
						msg.what = 2;
						Log.e("stark", ( e.getMessage() == null ? e.toString()
								: e.getMessage()));
					}

				} else {
					msg.what = 2;
				}
				Log.v("mars", resutArray);
				(searchHandler).sendMessage(msg);
			}
		});
		t.start();
	}

	/**
	 * Runs on the main thread. The search adapter is built on the first result and reused later,
	 * so actualSearchList must stay the same list object. A reply to a query that the box no
	 * longer holds is dropped.
	 */
	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!msg.getData().getString("searchStr").equals(searchStr)) {
				return;
			}
			switch (msg.what) {
				case 1:
					actualSearchList.clear();
					// The cast holds because the search thread puts a List<BaseModel> in obj
					// whenever what is 1.
					actualSearchList.addAll((List<BaseModel>) msg.obj);
					if (searchAdapter == null) {
						searchAdapter = new ContactGroupActivity.GroupAdapter(
								getApplicationContext(), actualSearchList);
						searchListView.setAdapter(searchAdapter);
					} else {
						searchAdapter.notifyDataSetChanged();
					}
					break;
				case 2:
					// Shown for every failure, so an unreachable server and an empty result look
					// the same to the user.
					toast("暂时没有数据", Toast.LENGTH_LONG);
					break;
			}
		}
	};

	/**
	 * Fills actualList in place because the adapter keeps that list; on a later load it jumps back
	 * to the top so the new level starts at its first row. A reply for a group that is no longer
	 * the open one is dropped.
	 */
	private Handler contactGroupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!TextUtils.equals(msg.getData().getString("groupid"), groupId)) {
				return;
			}
			switch (msg.what) {
				case 1:
					actualList.clear();
					actualList.addAll((List<BaseModel>) msg.obj);
					if (groupAdapter == null) {
						groupAdapter = new ContactGroupActivity.GroupAdapter(
								getApplicationContext(), actualList);
						contactGroupView.setAdapter(groupAdapter);
					} else {
						groupAdapter.notifyDataSetChanged();
						contactGroupView.setSelection(0);
					}
					break;
				case 2:
					toast("暂时没有数据", Toast.LENGTH_LONG);
					break;
			}
		}
	};

	public void searchContacts(View view) {
		flSearch.setVisibility(View.VISIBLE);
	}

	/**
	 * Closing the panel also clears the box, which through afterTextChanged empties the search
	 * results.
	 */
	public void fhContact(View view) {
		flSearch.setVisibility(View.GONE);
		etSearch.setText("");
	}

	/**
	 * Pops one level: the entry below the top of upperId names the group to reopen, null meaning
	 * the top level titled 通讯录. Example: with [null, "5,A", "9,B"] it sets groupId 5 and groupName
	 * A, removes "9,B" and reloads; with [null] it does nothing.
	 */
	public void upper(View view) {
		if (upperId.size() > 1) {
			if (upperId.get(upperId.size() - 2) != null) {
				// The entry is split back into the id and name that the group tap joined with a
				// comma.
				groupId = upperId.get(upperId.size() - 2).split(",")[0];
				groupName = upperId.get(upperId.size() - 2).split(",")[1];
			} else {
				groupId = null;
				groupName = "通讯录";
			}
			upperId.remove(upperId.size() - 1);
			initlist();
		}
	}

	/**
	 * Shows the title and the up bar for the current level, then fetches the groups and contacts
	 * of groupId on a new thread and posts the parsed list to contactGroupHandler.
	 */
	private void initlist() {
		if (groupName != null)
			tvGroupName.setText(groupName);
		// The up bar appears only below the top level, where upperId holds more than the null
		// entry.
		if (upperId.size() > 1) {
			rlupper.setVisibility(View.VISIBLE);
		} else {
			rlupper.setVisibility(View.GONE);
		}
		// Copied so the reply is tagged with the group it was asked for, even if groupId changes
		// while the thread runs.
		final String id = groupId;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				String resutArray = "";
				Message msg = new Message();
				msg.getData().putString("groupid", id);
				try {
					// At the top level id is null, which HashMap accepts as a value.
					params.put("groupid", id);
					params.put("orgid", ShareUtil.getString(ContactGroupActivity.this.getApplicationContext(),
							"PASSNAME", "orgid", "0"));
					params.put("orgIsn", ShareUtil.getString(ContactGroupActivity.this.getApplicationContext(),
							"PASSNAME", "orgIsn", "0"));
					if (isSelect) {
						params.put("isSelect", "1");
					} else {
						params.put("isSelect", "0");
					}
					resutArray = mService
							.connServerForResultPost(
									"jfs/ecssp/mobile/contactCtr/getGroupAndContact",
									params);

				} catch (Exception e) {
					msg.what = 2;
					Log.e("mars", ( e.getMessage() == null ? e.toString() : e
							.getMessage()));
				}
				if (resutArray.length() > 0) {
					try {
						List<BaseModel> groups = getObjsInfo(resutArray);
						msg.obj = groups;
						if (groups == null) {
							msg.what = 2;
						} else {
							msg.what = 1;
						}
					} catch (JSONException e) {
						msg.what = 2;
						Log.e("stark", ( e.getMessage() == null ? e.toString()
								: e.getMessage()));
					}

				} else {
					msg.what = 2;
				}
				Log.v("mars", resutArray);
				(contactGroupHandler).sendMessage(msg);
			}
		});
		t.start();

	}

	/**
	 * 联系人和分组的Adapter
	 */
	public class GroupAdapter extends BaseAdapter implements ListAdapter {
		private LayoutInflater inflater;
		private List<BaseModel> list;
		private Context context;

		/**
		 * Keeps the caller's list object itself, so the handlers change rows by editing that list
		 * and calling notifyDataSetChanged.
		 */
		public GroupAdapter(Context context, List<BaseModel> list) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public int getCount() {
			// A null list shows as zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, so ids change when the list is reloaded.
			return position;
		}
		
		/**
		 * Two layouts are used, so ListView keeps recycled views apart and a convertView always
		 * matches the row's kind.
		 */
		public int getViewTypeCount() {
			return TYPECOUNT;
		}

		
		public int getItemViewType(int position) {
			// A row is a group when its isn value is present and is not the text "null";
			// everything else is drawn as a contact.
			if (list.get(position).getStr("isn") != null
					&& list.get(position).getStr("isn").equals("null") == false) {
				return GROUPTYPE;
			} else {
				return CONTACTTYPE;
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (getItemViewType(position) == CONTACTTYPE) {
				final ContactViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ContactViewHolder();
					convertView = inflater.inflate(R.layout.contact_list_item,
							null);
					viewHolder.videoButton = (ImageView) convertView
							.findViewById(R.id.videobutton);
					viewHolder.callButton = (ImageView) convertView
							.findViewById(R.id.callbutton);
					viewHolder.alpha = (TextView) convertView
							.findViewById(R.id.tv_orgtype);
					viewHolder.contactname = (TextView) convertView
							.findViewById(R.id.contact_list_item_1);
					viewHolder.mobile = (TextView) convertView
							.findViewById(R.id.contact_list_item_2);
					viewHolder.group = (TextView) convertView
							.findViewById(R.id.contact_list_item_3);
					// The holder is kept as the view's tag so a recycled view skips the
					// findViewById lookups.
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ContactViewHolder) convertView.getTag();
				}

				// A missing unit or first letter shows as #.
				viewHolder.group
						.setText(ifnull(list.get(position).getStr("unit"), "#"));
				viewHolder.alpha.setText(ifnull(list.get(position).getStr(
						"firstchar"), "#"));
				// The alias replaces the name when present and not the text "null".
				if (list.get(position).getStr("alias") != null
						&& list.get(position).getStr("alias").equals("null") == false) {
					viewHolder.contactname.setText(""
							+ list.get(position).get("alias"));
				} else {
					viewHolder.contactname.setText(""
							+ list.get(position).get("name"));
				}
				String contactPhone = ifnull(list.get(position).getStr("phone"),
						"");
				// Only 11-character numbers are masked, keeping the first three and last two:
				// 12345678901 becomes 123******01; other lengths show unchanged.
				if (contactPhone.length() == 11) {
					contactPhone = contactPhone.substring(0, 3)
							+ "******"
							+ contactPhone.substring(contactPhone.length() - 2,
									contactPhone.length());
				}
				viewHolder.mobile.setText(contactPhone);
				// Listeners are set on every bind, not only on inflation, because a recycled view
				// must act on its new position.
				viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + list.get(position).get("phone")));
						startActivity(intent);
					}
				});
				viewHolder.videoButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String num = list.get(position)
										.getStr("vedionum");
								String vedioname = list.get(position)
										.getStr("vedioname");
								// When the call service is not ready it is started and the user is
								// asked to tap again; no call is placed on this tap.
								if (LinphoneService.isReady()) {
									LinphoneManager.getInstance()
											.newOutgoingCall(num, vedioname);
									Intent intent = new Intent(instance,
											CallOutgoingActivity.class);
									startActivityForResult(intent, 1);
								} else {
									startVideoService();
									toast("正在启动视频通讯服务，请重试…", Toast.LENGTH_LONG);
								}
							}
						});
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						contactClick(list.get(position));
					}
				});
			} else if (getItemViewType(position) == GROUPTYPE) {
				final GroupViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new GroupViewHolder();
					convertView = inflater.inflate(R.layout.contact_group_item,
							null);
					viewHolder.alpha = (TextView) convertView
							.findViewById(R.id.tv_alpha);
					viewHolder.groupname = (TextView) convertView
							.findViewById(R.id.contact_group_item);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (GroupViewHolder) convertView.getTag();
				}

				viewHolder.groupname.setText(list.get(position).getStr("name"));
				// Opening a group hides the search panel, pushes "id,name" so upper can return
				// here, and loads the group into the main list.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						flSearch.setVisibility(View.GONE);
						groupId = list.get(position).getStr("id");
						groupName = list.get(position).getStr("name");
						upperId.add(groupId + "," + groupName);
						initlist();
					}
				});

			}
			return convertView;
		}
	}

	private static class ContactViewHolder {
		ImageView videoButton;
		TextView contactname;
		TextView mobile;
		ImageView callButton;
		TextView group;
		TextView alpha;
	}

	private static class GroupViewHolder {
		TextView groupname;
		TextView alpha;
	}

	// 点击联系人事件
	private void contactClick(BaseModel model) {
		// In select mode the contact is returned with result code 1 and this screen closes;
		// otherwise ContactInfoActivity opens with the contact's id.
		if (isSelect) {
			Intent intent = new Intent();
			String personId;
			// The id is used when userid is missing or orgid is missing or holds the text "null".
			if (model.getStr("userid") == null
					|| String.valueOf(model.getStr("orgid")).equals("null")) {
				personId = model.getStr("id");
			} else {
				personId = model.getStr("userid");
			}
			intent.putExtra("name", model.getStr("name"));
			intent.putExtra("called", model.getStr("phone"));
			intent.putExtra("orgname", model.getStr("unit"));
			intent.putExtra("orgid", model.getStr("orgid"));
			intent.putExtra("personid", personId);
			setResult(1, intent);
			finish();
		} else {
			Intent intent = new Intent(this, ContactInfoActivity.class);
			intent.putExtra("contactid", model.getStr("id"));
			startActivity(intent);
		}
	}

	/**
	 * In select mode it returns result code 4 with no contact extras, unlike the 1 that
	 * contactClick sets with them.
	 */
	public void contactfh(View v) {
		if (isSelect) {
			Intent intent = new Intent();
			setResult(4, intent);
		}
		finish();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before the panel check, so a back press that only closes the
			// search panel also sets code 4; a later contact tap replaces it with 1.
			if (isSelect) {
				Intent intent = new Intent();
				setResult(4, intent);
			}
			if (flSearch.getVisibility() == View.VISIBLE) {
				flSearch.setVisibility(View.GONE);
				etSearch.setText("");
			} else {
				finish();
			}
			// Returning true consumes the key so the default back handling does not also close the
			// screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
