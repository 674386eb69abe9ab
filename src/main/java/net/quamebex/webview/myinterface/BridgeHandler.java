/*
 * Receives string data and can answer through the given jsCallBack.
 */
package net.quamebex.webview.myinterface;

public interface BridgeHandler {

	public void handler(String data, CallBackFunction jsCallBack);

}
