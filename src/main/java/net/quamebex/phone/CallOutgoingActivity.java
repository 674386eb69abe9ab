/*
 * Shows the callee of the SIP core's current call and lets the user hang it up. With no manager or
 * no current call, it shows a failure toast and closes at once.
 */
package net.quamebex.phone;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.linphone.core.LinphoneCore;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;

/**
 * The outgoing video call: shows whom the current call goes to, and hangs it up.
 */
public class CallOutgoingActivity extends BaseActivity {
    private LinphoneCore.Call call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_outgoing);
        // The manager exists only after LinphoneService has created its core, so the null check
        // covers a service that has not started.
        call = LinphoneManager.getInstance() == null ? null : LinphoneManager.getInstance().getLc().getCurrentCall();
        if (call == null) {
            toastShort("呼叫失败");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_callee_name)).setText(call.getDisplayName());
        ((TextView) findViewById(R.id.tv_callee_number)).setText(call.getAddress());
    }

    public void hangUp(View view) {
        // Ends the call read in onCreate, then reports RESULT_OK to the caller.
        LinphoneManager.getInstance().getLc().terminate(call);
        setResult(RESULT_OK);
        finish();
    }
}
