// Stand-in for SafeWebViewBridge's InjectedChromeClient: a plain WebChromeClient. The app uses it only
// below SDK 17 (WebViewHierarchy), where it would make the class's static methods callable from the
// page as window.<name>; no such SDK runs here, so it takes the name and class and injects nothing.
package cn.pedant.SafeWebViewBridge;

import android.webkit.WebChromeClient;

public class InjectedChromeClient extends WebChromeClient {

    public InjectedChromeClient(String injectedName, Class<?> injectedClass) {
    }
}
