package ir.veltetec.app;

import static org.junit.Assert.assertNotNull;

import com.getcapacitor.Bridge;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/** Launches MainActivity, or a store build's activity, as the start does and makes plugin calls through its bridge. */
abstract class BridgeTest {
    ActivityController<? extends BaseBridgeActivity> app;
    Bridge bridge;

    Class<? extends BaseBridgeActivity> activity() {
        return MainActivity.class;
    }

    @Before
    public void launch() {
        app = AppStart.launch(activity());
        bridge = app.get().getBridge();
    }

    String post(String pluginId, String methodName, String options) throws Exception {
        return AppStart.post(bridge, "{\"pluginId\":\"" + pluginId + "\",\"methodName\":\"" + methodName + "\",\"options\":" + options + "}");
    }

    /** The answer the bridge sent to the WebView: {success, data} or {success, error}. */
    JSONObject answer(String callbackId) throws Exception {
        String script = AppStart.answer(bridge, callbackId);
        assertNotNull("no answer to " + callbackId, script);
        return new JSONObject(script.substring(script.indexOf('(') + 1, script.length() - 1));
    }

    String errorCode(JSONObject answer) throws Exception {
        return answer.getJSONObject("error").getString("code");
    }

    JSONObject call(String pluginId, String methodName, String options) throws Exception {
        return answer(post(pluginId, methodName, options));
    }
}
