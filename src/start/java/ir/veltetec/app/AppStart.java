package ir.veltetec.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.Map;

import stubs.keystore.AndroidKeyStoreStandIn;
import stubs.webview.WebViewProviderStandIn;

/**
 * The start. Robolectric stands for Android: MainActivity is launched as the launcher does, then each
 * plugin call given on the command line (Capacitor's message JSON) is posted to the bridge as the
 * WebView's JavaScript posts it, and each answer that the bridge sends back to the WebView is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static int callbacks;

    /** Runs the start in Robolectric's sandbox; the calls come in the property start.calls, one a line. */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Launches MainActivity through create, start and resume, with the device's key store and the
     * system WebView's provider in place.
     */
    public static ActivityController<MainActivity> launch() {
        AndroidKeyStoreStandIn.install();
        WebViewProviderStandIn.install();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Posts one message to the bridge's androidBridge interface, as the web layer does, and returns the
     * script that the bridge evaluates in the WebView to answer it, or null when none comes in 5 s.
     */
    public static String call(Bridge bridge, String json) throws Exception {
        JSObject message = new JSObject(json);
        if (!message.has("callbackId")) message.put("callbackId", String.valueOf(++callbacks));
        ShadowWebView webView = shadowOf(bridge.getWebView());
        ((MessageHandler) webView.getJavascriptInterface("androidBridge")).postMessage(message.toString());
        String id = "\"callbackId\":\"" + message.getString("callbackId") + "\"";
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            String answer = webView.getLastEvaluatedJavascript();
            if (answer != null && answer.contains(id)) return answer;
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> app = launch();
        Bridge bridge = app.get().getBridge();
        Field plugins = Bridge.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        System.out.println("bridge up at " + bridge.getWebView().getUrl() + ", plugins: " + ((Map<?, ?>) plugins.get(bridge)).keySet());
        for (String json : System.getProperty("start.calls", "").split("\n")) {
            if (!json.isBlank()) System.out.println(call(bridge, json));
        }
    }
}
