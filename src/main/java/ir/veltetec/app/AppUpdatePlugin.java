/*
 * Reports updates to the web layer as unsupported. checkUpdate resolves with supported and
 * available both false, and openUpdate always rejects with the code update_unsupported and a
 * localized message.
 */
package ir.veltetec.app;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import com.getcapacitor.annotation.CapacitorPlugin;

/** Update checks are not supported in this build. */
@CapacitorPlugin(name = "AppUpdate")
public class AppUpdatePlugin extends BaseAppUpdatePlugin {
    @PluginMethod
    public void checkUpdate(PluginCall call) {
        JSObject result = new JSObject();
        result.put("supported", false);
        result.put("available", false);
        call.resolve(result);
    }

    @PluginMethod
    public void openUpdate(PluginCall call) {
        call.reject("به\u200cروزرسانی خودکار در این نسخه در دسترس نیست.", "update_unsupported");
    }
}
