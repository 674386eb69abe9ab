package net.quamebex.android.activity.pub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import net.norbenix.util.BaseModel;
import net.norbenix.util.JsonUtil;

import org.json.JSONException;

/**
 * @功能描述 极光推送: a received message goes on to the open web shell (MESSAGE_RECEIVED_ACTION,
 * extras as "jpExtras"); an opened notification starts the web shell on the page its extras name.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent(X5WebViewActivity.MESSAGE_RECEIVED_ACTION).putExtra("jpExtras", extras));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            try {
                BaseModel result = JsonUtil.getObjInfo(extras);
                Intent shell = new Intent(context, X5WebViewActivity.class);
                shell.putExtra("flag", "1".equals(result.getStr("flag")) ? 1 : 0);
                shell.putExtra("page", result.getStr("page"));
                shell.putExtra("params", result.getStr("params"));
                shell.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(shell);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
