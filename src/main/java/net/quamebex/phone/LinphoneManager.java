/*
 * Process-wide holder of the SIP core. LinphoneService.onCreate calls create, after which
 * getInstance returns it; before that, getInstance returns null.
 */
package net.quamebex.phone;

import org.linphone.core.LinphoneCore;

/**
 * Places and reads the video calls of the running LinphoneService's core.
 */
public class LinphoneManager {
    private static LinphoneManager instance;
    private final LinphoneCore core;

    private LinphoneManager(LinphoneCore core) {
        this.core = core;
    }

    /**
     * Package-private, so only classes in this package can replace the instance; each call
     * replaces the previous one.
     */
    static synchronized void create(LinphoneCore core) {
        instance = new LinphoneManager(core);
    }

    public static synchronized LinphoneManager getInstance() {
        return instance;
    }

    public LinphoneCore getLc() {
        return core;
    }

    public void newOutgoingCall(String number, String name) {
        core.invite(number, name);
    }
}
