/*
 * Horizontal scrolling strip of tabs, each showing a number and a name, with the number coloured
 * from a fixed palette by position. The single child declared in XML becomes the container in
 * onMeasure. setNums or setTextByModels then inflate one item per entry through init and fill in
 * its text. Each item's click handler keeps the current selection in index, highlights the chosen
 * item and reports it to the registered listener, and setSelection reaches the same path by
 * simulating a click. Items can be built only after the first measure, because init adds to the
 * container found there.
 */
package net.norbenix.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.norbenix.R;
import net.norbenix.util.AnimationUtil;
import net.norbenix.util.BaseModel;

public class MyScrollNumTab extends HorizontalScrollView {
    private int count;
    /**
     * Set only by the two-argument constructor, and init inflates with it; the other constructors
     * leave it null.
     */
    private Context mContext;
    private LinearLayout mContainer;

    public MyScrollNumTab(Context context) {
        super(context);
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

    private ItemSelectListener itemSelectListener;
    private ItemCheckListener itemCheckListener;
    private ItemClickListener itemClickListener;

    /**
     * Parallel lists: position i in tvNums, tvNames and items belongs to the same inflated tab.
     */
    private List<TextView> tvNums = new ArrayList<>();
    private List<TextView> tvNames = new ArrayList<>();
    private List<View> items = new ArrayList<>();
    /**
     * Position of the selected tab, or -1 when none is selected.
     */
    private int index = -1;
    /**
     * cancel makes a repeat click deselect the tab instead of being ignored, and routes first
     * clicks to itemClickListener instead of itemSelectListener. isMulti turns clicks into
     * check-icon toggles.
     */
    private boolean cancel;
    private boolean isMulti;

    public MyScrollNumTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();

    }

    public MyScrollNumTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyScrollNumTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cast requires the first child to be a LinearLayout, and it is fetched again on every
        // measure.
        mContainer = (LinearLayout) getChildAt(0);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Has 15 entries; tab i reads colors[i % 15], so the palette repeats after 15 tabs.
     */
    private CharSequence[] colors = new CharSequence[]{"#ffc038", "#8ecf6e", "#f86c8d", "#48adea", "#b474c2", "#cfa05b", "#7b93f5", "#f86c8d", "#48adea", "#b474c2", "#ffc038", "#8ecf6e", "#f86c8d", "#48adea", "#b474c2"};
    /**
     * Appends count new tabs to those already present, so a second call adds another set behind
     * the first in all three lists, and only the new tabs get a click handler. With count 0, as
     * in the constructor, both loops are skipped and the still-null container is never touched.
     */
    private void init() {
        int start = items.size();
        for (int i = start; i < start + count; i++) {
            View item = inflate(mContext, R.layout.scroll_num_tab_item, null);
            TextView tvName = (TextView) item.findViewById(R.id.tv_name);
            TextView tvNum = (TextView) item.findViewById(R.id.tv_num);
            tvNum.setTextColor(Color.parseColor(colors[i % colors.length].toString()));
            tvNums.add(tvNum);
            tvNames.add(tvName);
            items.add(item);
            mContainer.addView(item);
        }
        for (int i = start; i < start + count; i++) {
            final View item = items.get(i);
            final ImageView iv = (ImageView) item.findViewById(R.id.tab_iv);
            // The tag holds the position, which the click handler parses back into n.
            item.setTag(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int n = Integer.parseInt(v.getTag().toString());
                    // A repeat click on the selected tab returns at once unless cancel is set.
                    if (n==index){//重复点击
                       if (cancel){
                           AnimationUtil.aniZoomIn(v);//点击动画
                           v.setBackgroundColor(Color.parseColor("#ffffff"));
                           itemClickListener.itemCancel(index);
                           index= -1;
                           if (isMulti){
                               if (iv.getVisibility()==View.VISIBLE){
                                   iv.setVisibility(GONE);
                                   itemCheckListener.itemCheck(index,false);
                               }else {
                                   iv.setVisibility(VISIBLE);
                                   itemCheckListener.itemCheck(index,true);
                               }
                           }

                       }else {
                           return;
                       }

                   }else {//首次点击
                       // For example, clicking tab 2 while index is 0 sets index to 2, repaints
                       // every tab white, gives tab 2 the grey highlight and passes 2 to
                       // itemSelectListener, which must be set by then.
                       index = n;
                        if (isMulti){//多选
                            if (iv.getVisibility()==View.VISIBLE){
                                iv.setVisibility(GONE);
                                itemCheckListener.itemCheck(index,false);
                            }else {
                                iv.setVisibility(VISIBLE);
                                itemCheckListener.itemCheck(index,true);
                            }

                        }else {
                            AnimationUtil.aniZoomIn(v);//点击动画
                            cleanBackground();
                            v.setBackgroundColor(Color.parseColor("#eeeeee"));
                            if (cancel){//允许触发cancel点击事件
                                itemClickListener.itemClick(index);
                            }else {//允许触发select点击事件
                                itemSelectListener.itemSelect(index);
                            }
                        }
                    }

                }
            });
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * Only shows the check icons for the given positions and leaves index and the listeners
     * untouched; each position must be below items.size().
     */
    public void setMultiCheck(int[] index){//外部进行多选初始化
        for (int i : index) {
            ((ImageView) (items.get(i).findViewById(R.id.tab_iv))).setVisibility(VISIBLE);
        }
    }

    /**
     * Goes through the click handler, so the listener fires as it would for a user tap, and
     * selecting the current index again is ignored. An empty list skips the call.
     */
    public void setSelection(int index){
        if (items!=null&&items.size()>0){
            items.get(index).performClick();
        }

    }
    private void cleanBackground(){
        for (View view:items){
            view.setBackgroundColor(Color.WHITE);
        }
    }


    /**
     * With isAutoSort false no tabs are built, so tabs must already exist for every position in
     * nums. names must be at least as long as nums.
     */
    public void setNums(boolean isAutoSort,List<String> nums,List<String> names){
        this.count = nums.size();
        // Built tabs go behind those already there, and so do their texts.
        int start = isAutoSort ? items.size() : 0;
        if (isAutoSort){
            init();
        }
        for (int i = 0; i < count; i++) {
            tvNums.get(start + i).setText(nums.get(i));
            tvNames.get(start + i).setText(names.get(i));
        }
    }

    /*
        * 根据传入的Model自动填充
     */
    public void setTextByModels(List<BaseModel> models){
        this.count = models.size();
        int start = items.size();
        init();
        for (int i = 0; i < count; i++) {
            // Reads the cnt and name values of each model into the tabs just built.
            tvNums.get(start + i).setText(models.get(i).getStr("cnt"));
            tvNames.get(start + i).setText(models.get(i).getStr("name"));
        }
    }

    public interface ItemSelectListener {
        void itemSelect(int index);
    }

    public interface ItemCheckListener {
        void itemCheck(int index, boolean isCheck);
    }

    public interface ItemClickListener {
        void itemClick(int index);

        void itemCancel(int index);//重复点击
    }
}
