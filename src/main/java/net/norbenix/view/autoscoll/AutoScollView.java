/*
 * Scrolls a column of inflated text rows upward in a loop. settexts builds one row per string and
 * starts a worker thread that, every 300 ms, advances the shared offset distanceTop by 9 px and
 * posts message 1 to mHandler. The handler calls requestLayout, and onLayout shifts every row up
 * by that offset. The thread runs until the view is detached, which interrupts it.
 */
package net.norbenix.view.autoscoll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.norbenix.R;

 public class AutoScollView extends ViewGroup {
    private List<String> mtexts;
    /**
     * Scroll offset in pixels, written by the worker thread and read in onLayout; starting at -50
     * puts the first row 50 px below the top edge.
     */
    private int distanceTop= -50;
    private int perItemHeight=50;//中文的大概高度
    /**
     * Maps a row index to the estimated lines of that row plus all rows before it; only indices
     * below the child count are read, so entries left from a longer earlier list go unused.
     */
    private HashMap<Integer,Integer> lineCount=new HashMap<Integer,Integer>();
    private int maxLine=0;
    private Thread mthread=new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                    try{
                        Thread.sleep(300);
                    }catch (InterruptedException ex){
                        // Interrupted when the view leaves its window: scrolling ends there.
                        Log.e(this.getClass().getName(),ex.getMessage()==null?ex.toString():ex.getMessage());
                        return;
                    }
                    // At 9 px per tick this is 30 px per second; past the total height plus 80 px
                    // (330 for 5 lines) the offset jumps back to -50, so the text reenters from
                    // below.
                    distanceTop=distanceTop+9;
                    if (distanceTop > maxLine * perItemHeight + 80) {
                        distanceTop = -50;
                    }
                    Message msg = new Message();
                    msg.what = 1;//标志消息的标志
                    mHandler.sendMessage(msg);
                }

        }
    });
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                requestLayout();
        }
    };
   public AutoScollView(Context context) {
        super(context);
   }

   public AutoScollView(Context context, AttributeSet attrs) {
        super(context, attrs);
   }

   public AutoScollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
   }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount=this.getChildCount();
        for(int i=0;i<childCount;i++){
            View view=this.getChildAt(i);
            // Each child is offset by the cumulative line count of the children before it, so its
            // top sits at the previous child's end; bounds are relative to this view.
            view.layout(0,-distanceTop+perItemHeight*(i==0?0:lineCount.get(i-1)),r-l,b-t);
        }
    }

    public void settexts(List<String> mtexts){
        this.mtexts=mtexts;
        // A new list replaces the one shown.
        removeAllViews();
        maxLine=0;
        additems();
        // A Thread can only be started once, so later calls keep the one running.
        if (mthread.getState() == Thread.State.NEW) {
            mthread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mthread.interrupt();
    }

    private  void additems(){
        LayoutInflater inflater=LayoutInflater.from(this.getContext());
        if(mtexts!=null&&mtexts.size()>0){
            for(int i=0;i<mtexts.size();i++){
                final String text=mtexts.get(i);
                View mContentView = inflater.inflate(R.layout.mainmenu_textview_item, null,false);
                TextView textView=(TextView)mContentView.findViewById(R.id.mainenu_item_tv_id);
                textView.setText(text);
                if(i!=0){
                    // Lines are estimated at 7 characters each, rounded up by adding 0.99999, so
                    // 15 characters give 3 lines and 14 give 2.
                    this.lineCount.put(i,(int)((text.length()/7.0)+0.99999)+lineCount.get(i-1));
                }else{
                    this.lineCount.put(i,(int)((text.length()/7.0)+0.99999));
                }
                // Totals never decrease, so maxLine ends as the last row's running total; a null
                // or empty list leaves it 0.
                maxLine=Math.max(lineCount.get(i),maxLine);
                this.addView(mContentView);
            }
        }
    }
}
