/*
 * Checks that required TextViews are filled in before a form is sent. Fields are registered with a
 * message and a tag; checkWellFormed walks them in the order added, and the first one whose text
 * is empty after trimming is shaken and its message shown in a dialog.
 */
package net.norbenix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

import net.norbenix.R;
import net.norbenix.bean.CheckForm;

/**
 * @功能描述 校验表单辅助类
 */
public class CheckFormUtil {

    /**
     * Insertion order is check order; call clear before registering a new set.
     */
    private List<CheckForm> list = new ArrayList<CheckForm>();
    private Context mContext;

    public CheckFormUtil(Context context) {
        mContext = context;
    }

    public void addText(TextView textView, String msg, boolean tag) {
        list.add(new CheckForm(textView, msg, tag));
    }

    /**
     * Defaults the tag to true, so the field is checked in every mode.
     */
    public void addText(TextView textView, String msg) {
        list.add(new CheckForm(textView, msg, true));
    }

    public void clear() {
        list.clear();
    }

    public boolean checkWellFormed(boolean isPublish) {
        for (CheckForm checkForm : list) {
            // With isPublish true every field is checked; with false only fields whose tag is
            // true.
            if (isPublish || checkForm.isTag()) {
                if (checkForm.getTv().getText().toString().trim().length() == 0) {
                    errorAni(checkForm.getTv());
                    dialogToastNoCall(checkForm.getMsg());
                    return false;
                }
            }
        }
        return true;
    }

    public void errorAni(View view) {
        YoYo.with(Techniques.Shake).playOn(view);
    }

    protected void dialogToastNoCall(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示信息");
        builder.setIcon(R.drawable.qq_dialog_default_icon);
        // Concatenation turns a null message into the text "null".
        builder.setMessage(msg + "");
        // The button only closes the dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
