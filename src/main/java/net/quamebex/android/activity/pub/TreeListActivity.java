/*
 * Shows a picker, anchored to the bottom of the screen, for choosing one node from a tree held on
 * a server. A horizontal breadcrumb of the path walked so far sits above a list of the current
 * node's children. A background thread posts the selected node's id to the url from the intent and
 * hands the raw response to a main-thread handler, which parses it into the shared nodes list and
 * refreshes both adapters. Tapping a row drills down and fetches again, and tapping a breadcrumb
 * trims the path back to that level. A node with no children, or the confirm action, ends the
 * activity with the chosen node's fields under result code 1, while cancelling ends it with 0 or
 * 4.
 */
package net.quamebex.android.activity.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.service.AndroidService;
import net.norbenix.util.BaseModel;

import org.json.JSONException;

public class TreeListActivity extends BaseActivity {


    private ListView nodeList;//展示下属节点

    private NodeAdapter nodeAdapter;//展示下属节点的适配器


    /**
     * Copied from the launching intent and sent unchanged with every fetch.
     */
    String belongsnatrue;
    String orgcode;

    /**
     * Root id from the intent, sent as firstid on every fetch whatever level is selected.
     */
    private String firstid;

    private String firstisn;

    private String firstname;

    /**
     * The order matters: getData must fill parentid and the root fields before initView, and
     * initView creates nodeAdapter, which the root branch below notifies. With a root id, the root
     * itself is shown as the only row and nothing is fetched. Without one, initList fetches the
     * top level and sends parent, because the selected id is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tree_list_at);
        mService = new AndroidService(instance);
        setWindow();

        getData();

        initView();

        setListener();
        selectedNode = new BaseModel();
        selectedNode.set("id", parentid);
        if (parentid != null) {
            selectedNode.set("isn", firstisn);
            selectedNode.set("name", firstname);
            nodes.add(selectedNode);
            nodeAdapter.notifyDataSetChanged();
        } else {
            initList();
        }
    }
    /**
     * Cuts the breadcrumb back to the tapped level and makes that level the selection. Example:
     * with path [请选择, A, B, C], tapping position 1 leaves [请选择, A], selects A and fetches A's
     * children. Position 0 restores the start state: the root as the only row when a root id was
     * given, otherwise a fetch with the placeholder's null id.
     */
    public void setRecyclerViewClick(int position){
        // listNew is a scratch copy, so lastRank can be cleared and refilled in place; the
        // breadcrumb adapter holds the lastRank list object itself.
        listNew.clear();
        for (int j = 0; j <= position; j++) {
            listNew.add(lastRank.get(j));
        }
        lastRank.clear();
        lastRank.addAll(listNew);
        selectedNode = lastRank.get(position);
        if (position == 0) {
            if (parentid != null) {
                selectedNode = new BaseModel();
                selectedNode.set("id", parentid);
                selectedNode.set("isn", firstisn);
                selectedNode.set("name", firstname);
                nodes.clear();
                nodes.add(selectedNode);
                nodeAdapter.notifyDataSetChanged();
                // No fetch follows on this branch, so the breadcrumb adapter must be refreshed
                // here rather than by the handler.
                treeMenuAdapter.notifyDataSetChanged();
            } else {
                initList();
            }
        } else {
            initList();
        }
    }

    /**
     * The placeholder def, with a null id and the label 请选择, stays at index 0 of the breadcrumb
     * because every trim keeps entries 0 to position. Both adapters get the field lists
     * themselves, so later in-place changes to lastRank and nodes only need a notify call.
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(instance, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        lastRank = new ArrayList<BaseModel>();
        TextView tree_title= (TextView) findViewById(R.id.tree_title);
        tree_title.setText(title);
        def = new BaseModel();
        def.set("id", null);
        def.set("name", "请选择");

        lastRank.add(def);

        nodeList = (ListView) findViewById(R.id.area_listview);
        nodeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        treeMenuAdapter = new TreeMenuAdapter(lastRank);
        recyclerView.setAdapter(treeMenuAdapter);
        nodeAdapter = new NodeAdapter(this, nodes);
        nodeList.setAdapter(nodeAdapter);
    }

    @Override
    protected void setBar() {

    }

    private void getData() {
        Intent it = this.getIntent();
        parent = it.getStringExtra("parent");
        title = it.getStringExtra("title");
        url = it.getStringExtra("url");
        parentid = it.getStringExtra("rootid");
        firstisn = it.getStringExtra("rootisn");
        firstname = it.getStringExtra("rootname");
        belongsnatrue = it.getStringExtra("belongsnatrue");
        orgcode = it.getStringExtra("orgcode");

        firstid = parentid;


    }

    /**
     * Sizes the window as a bottom sheet: full screen width, 60% of the height, with what lies
     * behind it dimmed. For example, a display 1920 pixels tall gives a window 1152 pixels tall.
     */
    private void setWindow() {
        Display d = this.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = (int) (d.getHeight() * 0.6);
        p.width = d.getWidth();
        p.alpha = 1.0f;
        p.dimAmount = 0.7f;
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * 节点孩子节点列表
     */
    private void initList() {
        // The request runs off the main thread, and its result returns only through the
        // resultArray field and a message to nodeListHandler. A non-empty selected id is sent as
        // currentid; otherwise parent is sent when present. Example: after tapping a row with id
        // 42, the params hold currentid=42 plus firstid, belongsnatrue and orgcode.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                Map<String, String> paramsMap = new HashMap<String, String>();
                try {
                    if (!ifEmpty(selectedNode.getStr("id"))) {
                        paramsMap.put("currentid", selectedNode.getStr("id"));
                    } else {
                        if (parent != null) {
                            paramsMap.put("parent", parent);
                        }

                    }
                    paramsMap.put("firstid", firstid);
                    paramsMap.put("belongsnatrue", belongsnatrue);
                    paramsMap.put("orgcode", orgcode);
                    // Any exception in this block leaves resultArray empty, which then becomes
                    // message 2.
                    resultArray = mService.connServerForResultPost(url, paramsMap);
                    count++;
                } catch (Exception ex) {
                    resultArray = "";
                }
                // The message type depends only on whether resultArray is non-empty; a failed
                // request empties it.
                if (resultArray.length() > 0) {
                    if (nodes == null) {
                        message.what = 2;
                    } else {
                        message.what = 1;
                    }
                } else {
                    message.what = 2;
                }
                Log.v("stark", resultArray);
                nodeListHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Runs on the main thread, so this is where nodes and the adapters are changed.
     */
    private Handler nodeListHandler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Because the list is cleared before parsing, a JSON error leaves it empty,
                    // which is then treated as a leaf below.
                    nodes.clear();
                    try {
                        nodes.addAll(getObjsInfo(resultArray));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (nodes.size() > 0) {
                        treeMenuAdapter.notifyDataSetChanged();
                        nodeAdapter.notifyDataSetChanged();
                    } else {
                        // An empty child list means the selected node is a leaf, so it is returned
                        // at once as the chosen node.
                        nodeSelect();
                    }

                    break;
                case 2:
                    toast("暂无数据", Toast.LENGTH_LONG);
                    break;
                default:
                    break;
            }
        }
    };

    public void confirm(View view) {
        nodeSelect();
    }

    /**
     * With a non-empty id, returns the selected node to the caller under result code 1; otherwise
     * returns result code 0. Both paths finish the activity. nodeisn falls back to the id when the
     * node has no isn, and code falls back to an empty string.
     */
    public void nodeSelect() {
        if (!ifEmpty(selectedNode.getStr("id"))) {
            Intent it = new Intent();
            it.putExtra("nodeid", selectedNode.get("id").toString());
            it.putExtra("nodeName", selectedNode.get("name").toString());
            it.putExtra("code", ifnull(selectedNode.get("code"), ""));

            if (selectedNode.get("isn") != null) {
                it.putExtra("nodeisn", selectedNode.get("isn").toString());
            } else {
                it.putExtra("nodeisn", selectedNode.get("id").toString());
            }
            it.putExtra("title", title);
            setResult(1, it);
            finish();
        }else{
            setResult(0);
            finish();
        }
    }

    /**
     * Click handler that cancels with result 0, unlike the back key and closeTree, which both use
     * 4.
     */
    public void back(View view) {
        setResult(0);
        finish();
    }

    /**
     * The back key ends with result code 4 and an empty intent instead of the default back
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent it = new Intent();
            setResult(4, it);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A press that lands outside the window, beyond the touch slop, is consumed here so it never
     * reaches the default Activity touch handling.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutOfBounds(TreeListActivity.this, event))
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Event coordinates are relative to the window, so negative values or values past the decor
     * view size lie outside. Example: with slop 16 and decor width 1080, x=1090 is inside, while
     * x=1100 is outside because 1100 > 1096.
     */
    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public void closeTree(View view) {
        setResult(4);
        finish();
    }

    /** 下属节点的展示适配器 */
    public class NodeAdapter extends BaseAdapter implements ListAdapter {

        private LayoutInflater inflater;
        private Context context;
        private List<BaseModel> list;

        public NodeAdapter(Context context, List<BaseModel> list) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.list = list;
        }

        public int getCount() {
            return list == null ? 0 : list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        /**
         * Rows are recycled, so each bind attaches fresh listeners that capture this row's
         * position.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.tree_list_item, null);

            }
            ImageView iv_has_children = (ImageView) view.findViewById(R.id.iv_has_children);
            // haschildren is compared with the string "true"; any other value, including a missing
            // one, hides the marker.
            if ("true".equals(list.get(position).get("haschildren"))) {
                iv_has_children.setVisibility(View.VISIBLE);
            } else {
                iv_has_children.setVisibility(View.GONE);
            }
            RadioButton rb = (RadioButton) view.findViewById(R.id.rb);
            rb.setText(list.get(position).get("name") + "");
            // A recycled view still carries the previous row's checked listener; raising the flag
            // stops setChecked from firing it and changing selectedNode during binding.
            protectFromTouch = true;
            // Only the row whose id equals the selected id is checked (ids compared as text).
            if (!(selectedNode.get("id") + "").equals(list.get(position).get("id") + "")) {
                rb.setChecked(false);
            } else {
                rb.setChecked(true);
            }
            protectFromTouch = false;
            rb.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking a radio button selects the node in place, and the refresh unchecks
                    // the other rows. No fetch happens, so confirm then returns this node.
                    if (!protectFromTouch) {
                        selectedNode = list.get(position);
                        nodeAdapter.notifyDataSetChanged();
                    }
                }
            });

            // A row click drills down: the node is appended to the breadcrumb and its children are
            // fetched. If it has none, the handler returns it as the result.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.size() > 0) {
                        lastRank.add(list.get(position));
                        selectedNode = list.get(position);
                        nodeAdapter.notifyDataSetChanged();
                        initList();
                    }
                }
            });
            return view;
        }
    }

    private boolean protectFromTouch;//绑定时屏蔽选中回调的标志

    private AndroidService mService;//接口服务对象

    private String parent;

    /**
     * Raw response text, written by the fetch thread and read by the handler; an empty value means
     * no data.
     */
    private String resultArray = "";

    /**
     * Children of the selected node; this same list object backs NodeAdapter.
     */
    private List<BaseModel> nodes = new ArrayList<BaseModel>();
    private String title;
    private String url;
    /**
     * The node whose children are shown and which nodeSelect returns; it is set by a row click, a
     * radio check or a breadcrumb tap.
     */
    private BaseModel selectedNode;
    private String parentid;
    private int count;
    private RecyclerView recyclerView;//面包屑主控件
    /**
     * Breadcrumb path from the placeholder down to the current level.
     */
    private List<BaseModel> lastRank;
    private BaseModel def;
    private TreeMenuAdapter treeMenuAdapter;//面包屑适配器

    List<BaseModel> listNew = new ArrayList<BaseModel>();

    /**
     * Breadcrumb adapter over lastRank: the last entry, the current level, is drawn red and the
     * rest black, and tapping an entry trims the path back to it through setRecyclerViewClick.
     */
    public class TreeMenuAdapter extends RecyclerView.Adapter<TreeMenuAdapter.ViewHolder>{

        private LayoutInflater mInflater;
        private List<BaseModel> list;

        public TreeMenuAdapter(List<BaseModel> list){
            this.list = list;
            mInflater = LayoutInflater.from(TreeListActivity.this);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.tree_list_menu_item,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.menuItem.setText(list.get(position).getStr("name"));
            if(position == list.size() -1){
                holder.menuItem.setTextColor(Color.RED);
            }else{
                holder.menuItem.setTextColor(Color.BLACK);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRecyclerViewClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            TextView menuItem;

            public ViewHolder(final View itemView) {
                super(itemView);
                menuItem = (TextView) itemView.findViewById(R.id.item_name_textview);
            }
        }
    }

    private void setListener() {
    }


}
