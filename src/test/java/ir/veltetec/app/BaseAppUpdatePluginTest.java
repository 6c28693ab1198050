package ir.veltetec.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseAppUpdatePluginTest extends BridgeTest {
    /** A store build's check: the store's answer is given in the call, and no answer leaves it pending. */
    @CapacitorPlugin(name = "StoreUpdate")
    public static class StoreUpdatePlugin extends BaseAppUpdatePlugin {
        PluginCall held;

        @PluginMethod
        public void checkUpdate(PluginCall call) {
            if (!begin(call)) return;
            held = call;
            if (call.getBoolean("storeFails", false)) fail(call);
            else if (call.getInt("storeVersionCode") != null) finish(call, result(true, call.getInt("storeVersionCode"), null));
        }
    }

    /** A store build's activity, which registers its update plugin before the bridge is built. */
    public static class StoreActivity extends BaseBridgeActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            registerPlugin(StoreUpdatePlugin.class);
            super.onCreate(savedInstanceState);
        }
    }

    private StoreUpdatePlugin store;

    @Override
    Class<? extends BaseBridgeActivity> activity() {
        return StoreActivity.class;
    }

    @Before
    public void findStore() {
        store = (StoreUpdatePlugin) bridge.getPlugin("StoreUpdate").getInstance();
    }

    private JSONObject check(String options) throws Exception {
        return call("StoreUpdate", "checkUpdate", options);
    }

    @Test
    public void availableOnlyAboveThisBuild() throws Exception {
        JSONObject same = check("{\"storeVersionCode\":20001}").getJSONObject("data");
        assertTrue(same.getBoolean("supported"));
        assertFalse(same.getBoolean("available"));
        assertEquals("", same.getString("description"));
        assertTrue(check("{\"storeVersionCode\":20002}").getJSONObject("data").getBoolean("available"));
        assertEquals("update_check_failed", errorCode(check("{\"storeFails\":true}")));
    }

    @Test
    public void oneCheckAtATimeTimedOutAndSettledOnce() throws Exception {
        String pending = post("StoreUpdate", "checkUpdate", "{}");
        assertEquals("update_check_busy", errorCode(check("{}")));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals("update_check_failed", errorCode(answer(pending)));

        String timedOut = shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
        store.finish(store.held, store.result(true, 20002, null));
        shadowOf(getMainLooper()).idle();
        assertEquals(timedOut, shadowOf(bridge.getWebView()).getLastEvaluatedJavascript());
        assertTrue(check("{\"storeVersionCode\":20002}").getBoolean("success"));
    }

    @Test
    public void pendingCheckRejectedDisposedOnDestroy() throws Exception {
        String pending = post("StoreUpdate", "checkUpdate", "{}");
        check("{}"); // busy: the pending check has begun
        app.pause().stop().destroy();
        assertEquals("disposed", errorCode(answer(pending)));
    }
}
