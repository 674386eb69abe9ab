/*
 * Builds a horizontal row of equal-width tab items, each showing a name and a colored number, with
 * single-select, multi-check and optional cancel-on-repeat behavior. The constructor reads the
 * styleable attributes into names, colors and flags, then init inflates one item per name, keeps
 * its number and name views in parallel lists, and gives each a click handler. Every handler
 * shares the index field, so a click on one item clears the indicators and backgrounds of the
 * others before notifying the listener that fits the mode. setTextByModels can fill the numbers,
 * names and type ids later.
 */
package net.quamebex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quamebex.androidscnh.R;
import net.norbenix.util.AnimationUtil;
import net.norbenix.util.BaseModel;
import net.norbenix.util.DensityUtils;

public class MyTab extends LinearLayout {
    /**
     * Taken from the tabNames length, or replaced by the model count in setTextByModels.
     */
    private int count; //item的数量
    private CharSequence[] names; //文字
    private List<TextView> tvNums = new ArrayList<>(); //数字tv
    private List<View> items = new ArrayList<>(); // item
    private boolean isMulti; // 是否允许多选
    /**
     * -1 means no item is selected; all item handlers read and write this one field.
     */
    private int index = -1; //索引
    private boolean cancel; // 是否能取消已被选中得条目
    /**
     * Picked by item position modulo the array length, so with five colors item 6 gets entry 1.
     */
    private CharSequence[] defColors = {"#ffc038", "#8ecf6e", "#f86c8d", "#48adea", "#b474c2"}; //数据颜色
    private boolean isClickAble = true; //是否可点击
    /**
     * Type ids kept parallel to items and filled only by setTextByModels.
     */
    private List<String> types = new ArrayList<String>(); //按类型统计
    private List<TextView> tvNames = new ArrayList<>();
    private Context mContext;


    //多选接口
    public interface ItemCheckListener {
        void itemCheck(int index, boolean check);
    }

    private ItemCheckListener itemCheckListener;

    //单击接口
    public interface ItemClickListener {
        void itemClick(int id);

        void itemCancel(int id);
    }

    private ItemClickListener itemClickListener;


    //可以选择某一项的接口
    public interface ItemSelectListener {
        void itemSelect(int id);
    }

    private ItemSelectListener itemSelectListener;

    //可以选择某一项的接口
    public interface ItemSelectListener2 {
        void itemSelect(int id, String typeId);
    }

    private ItemSelectListener2 itemSelectListener2;

    public void setClickAble(boolean clickAble) {
        isClickAble = clickAble;
    }


    public void setItemSelectListener2(ItemSelectListener2 itemSelectListener) {
        this.itemSelectListener2 = itemSelectListener;
    }


    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public void setItemCheckListener(ItemCheckListener itemCheckListener) {
        this.itemCheckListener = itemCheckListener;
    }


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public MyTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initAttrs(attrs);
        init();
    }

    private void initAttrs(AttributeSet attrs) {
        // Attributes left out of the XML keep the field defaults, because each array is assigned
        // only when it is non-null.
        TypedArray arr = mContext.obtainStyledAttributes(attrs, R.styleable.MyTab);
        if (arr.getTextArray(R.styleable.MyTab_tabNames) != null) {
            names = arr.getTextArray(R.styleable.MyTab_tabNames);
        }
        if (arr.getTextArray(R.styleable.MyTab_numColors) != null) {
            defColors = arr.getTextArray(R.styleable.MyTab_numColors);
        }
        this.isMulti = arr.getBoolean(R.styleable.MyTab_multi, false);
        this.cancel = arr.getBoolean(R.styleable.MyTab_cancel, false);
        arr.recycle();
        // With no tabNames the count is 0, so init builds no items until setTextByModels supplies
        // a count.
        count = names != null ? names.length : 0;
    }

    private void init() {
        // A weight sum equal to count, with zero width and weight 1 per item, gives every item an
        // equal share of the width.
        setWeightSum(count);
        setOrientation(LinearLayout.HORIZONTAL);
        //初始化item
        for (int i = 0; i < count; i++) {
            View item = inflate(mContext, R.layout.tab_item, null);
            // Each item is 55dp high, converted to pixels for this device.
            LayoutParams params = new LayoutParams(0, DensityUtils.dip2px(mContext, 55), 1);
            item.setLayoutParams(params);
            TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
            TextView tvNum = (TextView) item.findViewById(R.id.tv_num);
            tvNum.setTextColor(Color.parseColor(defColors[i % defColors.length].toString()));
            if (names != null && names.length > 0) {
                tv_name.setText(names[i]);
                // Names longer than six characters get text size 11 so they fit.
                if (names[i].length() > 6) {
                    tv_name.setTextSize(11);
                }
            }
            tvNums.add(tvNum);
            items.add(item);
            tvNames.add(tv_name);
            addView(item);
        }
        //设置监听
        for (int i = 0; i < count; i++) {
            final View item = items.get(i);
            final ImageView iv = (ImageView) item.findViewById(R.id.tab_iv);
            final View mTabLineIv = item.findViewById(R.id.tab_index);
            // The position is stored as the tag so the shared handler can recover it as currIndex.
            item.setTag(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickAble) {
                        int currIndex = Integer.parseInt(v.getTag().toString());
                        //点击同一个
                        //多选不可取消时再次点击同一个切换勾选
                        if (currIndex == index && (cancel || !isMulti)) {
                            if (cancel) {
                                AnimationUtil.aniZoomIn(v);
                                v.setBackgroundColor(Color.parseColor("#ffffff"));
                                mTabLineIv.setVisibility(View.INVISIBLE);
                                // The listener gets the old index before it is reset, and
                                // itemClickListener must be set whenever cancel is enabled.
                                itemClickListener.itemCancel(index);
                                // Resetting to -1 makes the next click on this item select it
                                // again.
                                index = -1;
                                if (isMulti) {
                                    if (iv.getVisibility() == View.VISIBLE) {
                                        iv.setVisibility(View.GONE);
                                        itemCheckListener.itemCheck(currIndex, false);
                                    } else {
                                        iv.setVisibility(View.VISIBLE);
                                        itemCheckListener.itemCheck(currIndex, true);
                                    }
                                }
                            }
                            return;
                        }
                        // Set before setIndexGone so that only this item's indicator is turned
                        // back on.
                        index = currIndex;
                        //设置索引指示器状态
                        setIndexGone();
                        mTabLineIv.setVisibility(View.VISIBLE);
                        //多选
                        if (isMulti) {
                            if (iv.getVisibility() == View.VISIBLE) {
                                iv.setVisibility(View.GONE);
                                itemCheckListener.itemCheck(index, false);
                            } else {
                                iv.setVisibility(View.VISIBLE);
                                itemCheckListener.itemCheck(index, true);
                            }
                        } else {
                            //启动动画
                            AnimationUtil.aniZoomIn(v);
                            //单选
                            cleanBackground();
                            v.setBackgroundColor(Color.parseColor("#ecf6ff"));
                            //触发事件
                            if (cancel) {
                                itemClickListener.itemClick(index);
                            } else {
                                if (itemSelectListener != null) {
                                    itemSelectListener.itemSelect(index);
                                }
                                if (itemSelectListener2 != null) {
                                    itemSelectListener2.itemSelect(index, types.get(index));
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    //设置索引不可见

    private void setIndexGone() {
        // INVISIBLE hides every indicator but keeps its layout space, so items do not shift.
        for (int i = 0; i < count; i++) {
            View item = items.get(i);
            View indexView = item.findViewById(R.id.tab_index);
            indexView.setVisibility(View.INVISIBLE);
        }
    }

    public int getIndex() {
        return index;
    }

    //设置多选状态
    public void setMultiCheck(int[] ids) {
        for (int i : ids) {
            ImageView iv = (ImageView) items.get(i).findViewById(R.id.tab_iv);
            iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the full click handler, including the isClickAble check and listeners; a repeat of the
     * current index in single-select mode does nothing.
     */
    public void setSelection(int selection) {
        if (items.size() > 0) {
            items.get(selection).performClick();
        }
    }

    //清除索引背景

    private void cleanBackground() {
        for (View item : items) {
            item.setBackgroundColor(Color.WHITE);
        }
    }

    //设置数字值

    public void setNums(List<String> nums) {
        // Writes one string per existing number view, so nums needs at least that many entries.
        int len = tvNums.size();
        for (int i = 0; i < len; i++) {
            tvNums.get(i).setText(nums.get(i));
        }
    }

    //设置文本和相应数据
    public void setTextByModels(List<BaseModel> baseModels) {
        // When items already exist, the model count must not exceed the number of items, since the
        // loop below indexes the existing view lists.
        count = baseModels.size();
        types.clear();
        // Builds the items only when none exist yet, such as a layout without tabNames; the names
        // then come from the models.
        if (tvNums.size() == 0) {
            init();
        }
        for (int i = 0; i < count; i++) {
            tvNums.get(i).setText(baseModels.get(i).getStr("cnt"));
            tvNames.get(i).setText(baseModels.get(i).getStr("name"));
            // Keeps types aligned with item positions for itemSelectListener2.
            types.add(baseModels.get(i).getStr("typeid"));
        }
    }
}
