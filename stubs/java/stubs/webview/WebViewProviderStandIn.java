/*
 * Stand-in for the phone's system WebView: its package, which the bridge checks for a minimum version,
 * and the provider that it supplies behind WebViewFactory. Robolectric's WebView has no provider there,
 * and the bridge asks it for ServiceWorkerController when it loads the WebView. This one answers that call with a controller that takes the bridge's client and
 * settings requests; no service worker runs here, so the client is never called. Every other provider
 * call answers null.
 */
package stubs.webview;

import android.content.pm.PackageInfo;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import java.lang.reflect.Proxy;

import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public final class WebViewProviderStandIn {
    private WebViewProviderStandIn() {}

    public static void install() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "130.0.6723.58";
        ShadowWebView.setCurrentWebViewPackage(webView);
        ServiceWorkerController controller = new ServiceWorkerController() {
            @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
            @Override public void setServiceWorkerClient(ServiceWorkerClient client) {}
        };
        Object provider = Proxy.newProxyInstance(WebViewFactoryProvider.class.getClassLoader(),
            new Class<?>[] {WebViewFactoryProvider.class},
            (proxy, method, args) -> method.getName().equals("getServiceWorkerController") ? controller : null);
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", provider);
    }
}
