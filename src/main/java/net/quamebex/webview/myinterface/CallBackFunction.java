/*
 * A callback that receives one string result through onCallBack.
 */
package net.quamebex.webview.myinterface;

public interface CallBackFunction {

	public void onCallBack(String result);

}
