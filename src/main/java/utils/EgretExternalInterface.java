/*
 * Forwards script-bridge calls to whichever targets are attached: an Egret native player, a
 * WebView JavaScript bridge, or both. setEntity is overloaded by target type, and each call
 * replaces only that target. Registering a callback or calling a script function forwards to every
 * non-null target and does nothing when neither is set.
 */
package utils;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

import view.web.WebViewJavaScript;

public class EgretExternalInterface {

	private EgretNativeAndroid nativeAndroid;
	private WebViewJavaScript webViewJavaScript;

	public void setEntity(EgretNativeAndroid nativeAndroid) {
		this.nativeAndroid = nativeAndroid;
	}

	public void setEntity(WebViewJavaScript webViewJavaScript) {
		this.webViewJavaScript = webViewJavaScript;
	}

	public void setExternalInterface(String functionName, INativePlayer.INativeInterface callback) {
		if(nativeAndroid != null) {
			this.nativeAndroid.setExternalInterface(functionName, callback);
		}
		if(webViewJavaScript != null) {
			this.webViewJavaScript.setExternalInterface(functionName, callback);
		}
	}

	public void callExternalInterface(String functionName, String value) {
		if(nativeAndroid != null) {
			this.nativeAndroid.callExternalInterface(functionName, value);
		}
		if(webViewJavaScript != null) {
			this.webViewJavaScript.callExternalInterface(functionName, value);
		}
	}
}
