/*
 * Sends string data, optionally with a CallBackFunction that receives the response.
 */
package net.quamebex.webview.myinterface;

public interface WebViewJavascriptBridge {

	public void send(String data);

	public void send(String data, CallBackFunction responseCallback);

}
