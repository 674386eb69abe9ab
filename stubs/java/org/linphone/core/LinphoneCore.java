// Stand-in for the Linphone SIP stack (liblinphone: native, on no registry here). The SIP server
// and the audio/video media are not rebuilt: the core keeps the account's registration and the
// calls that the app places and hangs up.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class LinphoneCore {
    public enum RegistrationState { None, Ok, Cleared, Failed }

    /** One call: whom it goes to. */
    public static class Call {
        private final String address;
        private final String displayName;

        Call(String address, String displayName) {
            this.address = address;
            this.displayName = displayName;
        }

        public String getAddress() {
            return address;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    private static final String[] TRANSPORTS = {"udp", "tcp", "tls"};
    private RegistrationState registration = RegistrationState.None;
    private String identity;
    private String domain;
    private final List<Call> calls = new ArrayList<>();

    /** Registers the account user@domain; without a user or a domain the registration fails. */
    public void register(String user, String password, String domain, int transport) {
        if (user == null || user.isEmpty() || domain == null || domain.isEmpty()) {
            registration = RegistrationState.Failed;
            return;
        }
        this.domain = domain;
        identity = "sip:" + user + "@" + domain + ";transport=" + TRANSPORTS[Math.max(0, Math.min(2, transport))];
        registration = RegistrationState.Ok;
    }

    /** Ends every call and clears the registration. */
    public void unregister() {
        for (Call call : new ArrayList<>(calls)) terminate(call);
        registration = RegistrationState.Cleared;
        identity = null;
    }

    /** Calls the number in the registered domain; null while not registered. */
    public Call invite(String number, String displayName) {
        if (registration != RegistrationState.Ok) return null;
        Call call = new Call("sip:" + number + "@" + domain, displayName);
        calls.add(call);
        return call;
    }

    public void terminate(Call call) {
        calls.remove(call);
    }

    /** The last call placed that has not ended, or null. */
    public Call getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    public RegistrationState getRegistrationState() {
        return registration;
    }

    public String getIdentity() {
        return identity;
    }
}
