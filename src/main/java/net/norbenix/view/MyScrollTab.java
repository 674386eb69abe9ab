/*
 * Horizontal scrolling strip of name-only tabs that tracks one selected position. Its sole XML
 * child becomes the item container in onMeasure, and setNums or setTextByModels later inflate one
 * tab per entry via init and label it. Clicking a tab updates index, repaints the backgrounds and
 * notifies the listener, and setSelection reuses that path through performClick. Tabs can be built
 * only after the first measure, because init adds to the container found during measuring.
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

public class MyScrollTab extends HorizontalScrollView {
    private int count;
    /**
     * Assigned only in the two-argument constructor and used by init for inflation.
     */
    private Context mContext;
    private LinearLayout mContainer;

    public MyScrollTab(Context context) {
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
     * tvNames and items are indexed alike: entry i of each comes from the same inflated tab.
     */
    private List<TextView> tvNames = new ArrayList<>();
    private List<View> items = new ArrayList<>();
    /**
     * -1 means no tab is selected; otherwise it holds the position last chosen.
     */
    private int index = -1;
    /**
     * cancel lets a second click on the selected tab deselect it, and routes first clicks to
     * itemClickListener instead of itemSelectListener. isMulti turns clicks into check-icon
     * toggles.
     */
    private boolean cancel;
    private boolean isMulti;

    public MyScrollTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();

    }

    public MyScrollTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyScrollTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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

    private CharSequence[] colors = new CharSequence[]{"#ffc038", "#8ecf6e", "#f86c8d", "#48adea", "#b474c2", "#cfa05b", "#7b93f5", "#f86c8d", "#48adea", "#b474c2", "#ffc038", "#8ecf6e", "#f86c8d", "#48adea", "#b474c2"};

    /**
     * Each call appends count more tabs while earlier ones stay, so a second call doubles up the
     * lists, and only the new tabs get a click handler. The constructor calls it with count 0,
     * which does nothing and never reaches the still-null container.
     */
    private void init() {
        int start = items.size();
        for (int i = start; i < start + count; i++) {
            View item = inflate(mContext, R.layout.scroll_tab_item, null);
            TextView tvName = (TextView) item.findViewById(R.id.tv_name);
            tvNames.add(tvName);
            items.add(item);
            mContainer.addView(item);
        }
        for (int i = start; i < start + count; i++) {
            final View item = items.get(i);
            final ImageView iv = (ImageView) item.findViewById(R.id.tab_iv);
            // Stores the position so the shared handler can recover it with parseInt.
            item.setTag(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int n = Integer.parseInt(v.getTag().toString());
                    // A repeat click is ignored when cancel is false. Otherwise the tab turns
                    // white, itemCancel gets the old position and index returns to -1.
                    if (n == index) {//重复点击
                        if (cancel) {
                            AnimationUtil.aniZoomIn(v);//点击动画
                            v.setBackgroundColor(Color.parseColor("#ffffff"));
                            itemClickListener.itemCancel(index);
                            index = -1;
                            if (isMulti) {
                                if (iv.getVisibility() == View.VISIBLE) {
                                    iv.setVisibility(GONE);
                                    itemCheckListener.itemCheck(index, false);
                                } else {
                                    iv.setVisibility(VISIBLE);
                                    itemCheckListener.itemCheck(index, true);
                                }
                            }

                        } else {
                            return;
                        }

                    } else {//首次点击
                        // For instance, with index -1, a click on tab 0 sets index to 0, whitens
                        // all tabs, shades tab 0 grey and calls itemSelectListener with 0; that
                        // listener must be registered first.
                        index = n;
                        if (isMulti) {//多选
                            if (iv.getVisibility() == View.VISIBLE) {
                                iv.setVisibility(GONE);
                                itemCheckListener.itemCheck(index, false);
                            } else {
                                iv.setVisibility(VISIBLE);
                                itemCheckListener.itemCheck(index, true);
                            }

                        } else {
                            AnimationUtil.aniZoomIn(v);//点击动画
                            cleanBackground();
                            v.setBackgroundColor(Color.parseColor("#eeeeee"));
                            if (cancel) {//允许触发cancel点击事件
                                itemClickListener.itemClick(index);
                            } else {//允许触发select点击事件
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
     * Shows the check icon on each listed position without changing index or calling a listener;
     * every value must be a valid position.
     */
    public void setMultiCheck(int[] index) {//外部进行多选初始化
        for (int i : index) {
            ((ImageView) (items.get(i).findViewById(R.id.tab_iv))).setVisibility(VISIBLE);
        }
    }

    /**
     * Triggers the click handler as if the tab were tapped, so the listener is called. Selecting
     * the already selected position does nothing while cancel is false.
     */
    public void setSelection(int index) {
        if (items != null && items.size() > 0) {
            items.get(index).performClick();
        }

    }

    private void cleanBackground() {
        for (View view : items) {
            view.setBackgroundColor(Color.WHITE);
        }
    }


    /**
     * nums only supplies the count here. Without isAutoSort, tabs are not built, so they must
     * already exist for every position.
     */
    public void setNums(boolean isAutoSort, List<String> nums, List<String> names) {
        this.count = nums.size();
        // Built tabs go behind those already there, and so do their labels.
        int start = isAutoSort ? items.size() : 0;
        if (isAutoSort) {
            init();
        }
        for (int i = 0; i < count; i++) {
            tvNames.get(start + i).setText(names.get(i));
        }
    }

        /*
        * 根据传入的Model自动填充
     */

    public void setTextByModels(List<BaseModel> models) {
        this.count = models.size();
        int start = items.size();
        init();
        for (int i = 0; i < count; i++) {
            // Each model's name value becomes the label of a tab just built.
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
