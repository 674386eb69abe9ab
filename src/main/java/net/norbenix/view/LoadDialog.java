package net.norbenix.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import net.quamebex.android.util.LoadingDialog;

/**
 * @Description 加载中的对话框，显示show(manager, tag)时给出的tag文字
 */
public class LoadDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new LoadingDialog(getActivity(), getTag());
    }
}
