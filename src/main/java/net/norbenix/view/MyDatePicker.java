/*
 * DatePicker that, right after each constructor builds the standard widget, finds its NumberPicker
 * spinners and zeroes their margins, so the columns have no gap from margins. resizePikcer drives
 * this pass. findNumberPicker walks LinearLayout children recursively to collect the spinners, and
 * setPickerMargin edits each spinner's layout parameters.
 */
package net.norbenix.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyDatePicker extends DatePicker {

    public MyDatePicker(Context context) {
        super(context);
        this.resizePikcer(this);
    }

    public MyDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.resizePikcer(this);
    }

    public MyDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.resizePikcer(this);
    }

    public MyDatePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.resizePikcer(this);
    }

    private void resizePikcer(FrameLayout tp) {
        // Runs after super, so the picker's child views already exist; if no NumberPicker is found
        // the list is empty and nothing changes.
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            setPickerMargin(np);
        }
    }

    /**
     * 得到viewGroup里面的numberpicker组件
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        View child = null;
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    /**
     * 设置numberpicker的边距
     */
    private void setPickerMargin(NumberPicker numberPicker) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numberPicker.getLayoutParams();
        // Edits the LayoutParams object the view already holds, without calling setLayoutParams,
        // so the change applies on the next layout pass.
        params.setMargins(0, 0, 0, 0);
        // Relative start and end margins exist from API 17, and they are zeroed too from that
        // level on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.setMarginStart(0);
            params.setMarginEnd(0);
        }
    }

    /**
     * 通过反射设置NumberPicker的mSelectionDividerHeight属性
     */
    private void setNumberPickerDivider(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            // Matched by name among NumberPicker's own declared fields. If no such field exists,
            // the loop ends without any change, and a denied write is only printed.
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, 1);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
