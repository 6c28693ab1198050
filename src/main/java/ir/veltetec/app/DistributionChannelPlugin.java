/*
 * Reports the distribution channel to the web layer as a fixed string. getChannel reads nothing
 * from the call and always resolves.
 */
package ir.veltetec.app;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "DistributionChannel")
public class DistributionChannelPlugin extends Plugin {
    @PluginMethod
    public void getChannel(PluginCall call) {
        JSObject result = new JSObject();
        result.put("channel", "zarinpal");
        call.resolve(result);
    }
}
