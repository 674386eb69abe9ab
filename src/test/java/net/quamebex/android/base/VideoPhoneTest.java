package net.quamebex.android.base;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import net.norbenix.util.HttpInfo;
import net.norbenix.util.ShareUtil;
import net.quamebex.phone.CallOutgoingActivity;
import net.quamebex.phone.LinphoneManager;
import net.quamebex.phone.LinphoneService;
import net.quamebex.androidscnh.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class VideoPhoneTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so that stopService can destroy the service if an assertion fails partway through.
     */
    private ServiceController<LinphoneService> service;

    @After
    public void stopService() {
        // Null when the test already destroyed the service itself.
        if (service != null) service.destroy();
    }

    @Test
    public void logsInCallsHangsUpAndExits() throws Exception {
        // The registered SIP identity takes its host from this IP.
        HttpInfo.getInstance().setIp("127.0.0.1");
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // With no videophone number stored yet, nothing is started.
        host.startVideoService();
        assertNull(shadowOf(host).getNextStartedService());

        ShareUtil.setString(context, "PASSNAME", "videophone", "8001");
        host.startVideoService();
        assertEquals(LinphoneService.class.getName(), shadowOf(host).getNextStartedService().getComponent().getClassName());
        // Robolectric does not run a started service, so the service is created directly. Its
        // creation sets up the core that LinphoneManager hands out.
        service = Robolectric.buildService(LinphoneService.class).create();
        LinphoneCore core = LinphoneManager.getInstance().getLc();
        // Registration completes in the background, hence the wait for the Ok state.
        await(() -> core.getRegistrationState() == LinphoneCore.RegistrationState.Ok);
        assertEquals("sip:8001@127.0.0.1;transport=tcp", core.getIdentity());

        // Places a call with a number and a display name. The call screen reads both from the
        // current call.
        LinphoneManager.getInstance().newOutgoingCall("8002", "李四");
        CallOutgoingActivity call = Robolectric.buildActivity(CallOutgoingActivity.class).setup().get();
        assertEquals("李四", ((TextView) call.findViewById(R.id.tv_callee_name)).getText().toString());
        assertEquals("sip:8002@127.0.0.1", ((TextView) call.findViewById(R.id.tv_callee_number)).getText().toString());
        // Called as a click handler with no view. Hanging up sets RESULT_OK and leaves no current
        // call.
        call.hangUp(null);
        assertEquals(Activity.RESULT_OK, shadowOf(call).getResultCode());
        assertNull(core.getCurrentCall());

        LinphoneManager.getInstance().newOutgoingCall("8002", "李四");
        // exitVideo with a call in progress ends the call and clears the registration.
        LinphoneService.instance().exitVideo();
        assertEquals(LinphoneCore.RegistrationState.Cleared, core.getRegistrationState());
        assertNull(core.getCurrentCall());
        // With no call in progress, the call screen finishes itself as soon as it is created.
        CallOutgoingActivity none = Robolectric.buildActivity(CallOutgoingActivity.class).setup().get();
        assertTrue(none.isFinishing());
        service.destroy();
        // Cleared so that stopService does not destroy the service a second time.
        service = null;
        assertFalse(LinphoneService.isReady());
    }
}
