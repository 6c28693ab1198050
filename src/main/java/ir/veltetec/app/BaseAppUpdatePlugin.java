/*
 * Gives update plugins a fixed version report and a one-at-a-time check lifecycle. A subclass
 * passes the incoming call to begin, then later calls finish or fail, and the call is resolved or
 * rejected once on the main thread. A 12 second timer armed in begin fails the check if neither
 * arrives, and cleanupCheck runs whenever a check ends.
 */
package ir.veltetec.app;

import android.os.Handler;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

public abstract class BaseAppUpdatePlugin extends Plugin {
    private static final long MAX_PROVIDER_WAIT_MS = 12_000L;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private PluginCall pending;
    /**
     * Reads pending when it fires rather than when it is created, so it fails whichever call is
     * outstanding at that moment.
     */
    private final Runnable timeout = () -> fail(pending);

    @PluginMethod
    public void getVersion(PluginCall call) {
        JSObject result = new JSObject();
        result.put("version", "2.0.1");
        result.put("versionCode", 20001);
        result.put("channel", "direct");
        call.resolve(result);
    }

    protected boolean begin(PluginCall call) {
        // A second check while one is pending is rejected at once and neither replaces the first
        // nor restarts its timer.
        if (pending != null) {
            call.reject("بررسی نسخه در حال انجام است.", "update_check_busy");
            return false;
        }
        pending = call;
        handler.postDelayed(timeout, MAX_PROVIDER_WAIT_MS);
        return true;
    }

    protected void finish(PluginCall call, JSObject result) {
        handler.post(() -> {
            // The identity test lets only the first finish or fail for a call take effect. A
            // completion that arrives after the timeout finds pending cleared and does nothing.
            if (pending == call && call != null) {
                pending = null;
                handler.removeCallbacks(timeout);
                cleanupCheck();
                call.resolve(result);
            }
        });
    }

    protected void fail(PluginCall call) {
        handler.post(() -> {
            if (pending == call && call != null) {
                pending = null;
                handler.removeCallbacks(timeout);
                cleanupCheck();
                call.reject("بررسی نسخه انجام نشد. کمی بعد دوباره تلاش کنید.", "update_check_failed");
            }
        });
    }

    protected void cleanupCheck() {}

    @Override protected void handleOnDestroy() {
        handler.removeCallbacks(timeout);
        if (pending != null) pending.reject("برنامه بسته شد.", "disposed");
        pending = null;
        cleanupCheck();
        super.handleOnDestroy();
    }

    protected JSObject result(boolean available, long provided, String description) {
        JSObject response = new JSObject();
        response.put("supported", true);
        // An update counts as available only when the provider says so and its code exceeds 20001,
        // the versionCode reported by getVersion. A provided code of 20001 gives false, while
        // 20002 with available true gives true.
        response.put("available", available && provided > 20001L);
        response.put("versionCode", provided);
        response.put("description", description == null ? "" : description);
        return response;
    }
}
