package ir.veltetec.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Window;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

import app.windowinsets.WindowInsetsControllerCompat;
import app.windowinsets.WindowInsetsControllers;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.keystore.AndroidKeyStoreStandIn;
import stubs.webview.WebViewProviderStandIn;

/**
 * The start. Robolectric stands for Android: MainActivity is launched as the launcher does, then each
 * plugin call given on the command line (Capacitor's message JSON) is posted to the bridge as the
 * WebView's JavaScript posts it, and each answer that the bridge sends back to the WebView is printed.
 * Given "bars" instead, it runs the system-bar example on MainActivity's window.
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
     * Launches the activity through create, start and resume, with the device's key store and the
     * system WebView's provider in place.
     */
    public static <T extends Activity> ActivityController<T> launch(Class<T> activity) {
        AndroidKeyStoreStandIn.install();
        WebViewProviderStandIn.install();
        return Robolectric.buildActivity(activity).setup();
    }

    /** Posts one message to the bridge's androidBridge interface, as the web layer does; returns its callbackId. */
    public static String post(Bridge bridge, String json) throws JSONException {
        JSObject message = new JSObject(json);
        if (!message.has("callbackId")) message.put("callbackId", String.valueOf(++callbacks));
        ((MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge")).postMessage(message.toString());
        return message.getString("callbackId");
    }

    /** The script that the bridge evaluates in the WebView to answer that callback, or null when none comes in 5 s. */
    public static String answer(Bridge bridge, String callbackId) throws InterruptedException {
        String id = "\"callbackId\":\"" + callbackId + "\"";
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            String answer = shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
            if (answer != null && answer.contains(id)) return answer;
        }
        return null;
    }

    /** Whether the splash screen that onCreate installed still holds back the first frame. */
    public static boolean splashKept(Activity activity) {
        // Its keep-on-screen condition runs as a pre-draw listener on the content view and cancels the draw.
        return activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw();
    }

    @Test
    public void start() throws Exception {
        MainActivity app = launch(MainActivity.class).get();
        Bridge bridge = app.getBridge();
        Field plugins = Bridge.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        System.out.println("bridge up at " + bridge.getWebView().getUrl() + ", plugins: " + ((Map<?, ?>) plugins.get(bridge)).keySet());
        System.out.println("splash kept: " + splashKept(app));
        String calls = System.getProperty("start.calls", "");
        if (calls.strip().equals("bars")) {
            bars(app);
        } else {
            for (String json : calls.split("\n")) {
                if (!json.isBlank()) System.out.println(answer(bridge, post(bridge, json)));
            }
        }
        // Robolectric's WebView never loads the page, so only the 6 s limit lets the splash go here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        System.out.println("6 s later, splash kept: " + splashKept(app));
    }

    /** The system-bar example: drives the controller for MainActivity's window and prints what the window reports. */
    private static void bars(Activity app) {
        Window window = app.getWindow();
        WindowInsetsControllerCompat bars = WindowInsetsControllers.create(window, window.getDecorView());
        Map<String, Runnable> steps = new LinkedHashMap<>();
        steps.put("hide status and navigation bars", () -> bars.hide(1 | 2));
        steps.put("show status and navigation bars", () -> bars.show(1 | 2));
        steps.put("show soft keyboard", () -> bars.show(8));
        steps.put("hide soft keyboard", () -> bars.hide(8));
        steps.put("light status and navigation bars on", () -> {
            bars.setAppearanceLightStatusBars(true);
            bars.setAppearanceLightNavigationBars(true);
        });
        steps.put("light status and navigation bars off", () -> {
            bars.setAppearanceLightStatusBars(false);
            bars.setAppearanceLightNavigationBars(false);
        });
        InputMethodManager keyboard = app.getSystemService(InputMethodManager.class);
        for (Map.Entry<String, Runnable> step : steps.entrySet()) {
            step.getValue().run();
            shadowOf(Looper.getMainLooper()).idle();
            WindowInsets insets = window.getDecorView().getRootWindowInsets();
            System.out.printf("%s: status bars visible %b, navigation bars visible %b, soft keyboard shown %b,"
                    + " system-bar appearance %d, system UI flags 0x%x%n", step.getKey(),
                insets.isVisible(WindowInsets.Type.statusBars()), insets.isVisible(WindowInsets.Type.navigationBars()),
                shadowOf(keyboard).isSoftInputVisible(), window.getInsetsController().getSystemBarsAppearance(),
                window.getDecorView().getSystemUiVisibility());
        }
    }
}
