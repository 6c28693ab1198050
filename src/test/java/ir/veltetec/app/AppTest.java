package ir.veltetec.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends BridgeTest {
    @Test
    public void startRegistersThePluginsAndPaintsTheWebView() {
        for (String plugin : new String[] {"DistributionChannel", "SessionVault", "AppUpdate"}) {
            assertNotNull(plugin, bridge.getPlugin(plugin));
        }
        assertEquals(0xFF0B2545, shadowOf(bridge.getWebView()).getBackgroundColor());
    }

    @Test
    public void getChannel() throws Exception {
        assertEquals("zarinpal", call("DistributionChannel", "getChannel", "{}").getJSONObject("data").getString("channel"));
    }

    @Test
    public void getVersion() throws Exception {
        JSONObject data = call("AppUpdate", "getVersion", "{}").getJSONObject("data");
        assertEquals("2.0.1", data.getString("version"));
        assertEquals(20001, data.getInt("versionCode"));
        assertEquals("direct", data.getString("channel"));
    }

    @Test
    public void checkUpdate() throws Exception {
        JSONObject data = call("AppUpdate", "checkUpdate", "{}").getJSONObject("data");
        assertFalse(data.getBoolean("supported"));
        assertFalse(data.getBoolean("available"));
    }

    @Test
    public void openUpdate() throws Exception {
        JSONObject answer = call("AppUpdate", "openUpdate", "{}");
        assertFalse(answer.getBoolean("success"));
        assertEquals("update_unsupported", errorCode(answer));
    }

    @Test
    public void splashLetsGoWhenTheWebViewReachesFullProgressOrAfterSixSeconds() {
        assertTrue(AppStart.splashKept(app.get()));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5_900));
        assertTrue(AppStart.splashKept(app.get()));
        reportProgress(bridge.getWebView(), 100);
        assertFalse(AppStart.splashKept(app.get()));

        MainActivity slow = AppStart.launch(MainActivity.class).get();
        assertTrue(AppStart.splashKept(slow));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(AppStart.splashKept(slow));
    }

    /** Robolectric's WebView provider reports no load progress; this one reports the given value. */
    private static void reportProgress(WebView webView, int progress) {
        Object provider = ReflectionHelpers.getField(webView, "mProvider");
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(provider.getClass().getClassLoader(),
            provider.getClass().getInterfaces(),
            (proxy, method, args) -> method.getName().equals("getProgress") ? progress : method.invoke(provider, args)));
    }
}
