/*
 * Installs the splash screen and registers the three custom plugins before super.onCreate builds
 * the bridge. It then paints the WebView background from AppColors and holds the splash until the
 * page loads or six seconds pass.
 */
package ir.veltetec.app;

import android.os.Bundle;
import android.os.SystemClock;

import com.getcapacitor.BridgeActivity;

import androidx.core.splashscreen.SplashScreen;

public abstract class BaseBridgeActivity extends BridgeActivity {
    private static final long SPLASH_TIMEOUT_MS = 6_000L;

    private boolean isSplashVisible(long startedAt) {
        // Elapsed time is checked first, so after 6000 ms the splash is released even if the
        // bridge is null or loading stalls below 100 percent.
        if (SystemClock.elapsedRealtime() - startedAt >= SPLASH_TIMEOUT_MS) return false;
        return getBridge() == null || getBridge().getWebView().getProgress() < 100;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        long startedAt = SystemClock.elapsedRealtime();
        registerPlugin(DistributionChannelPlugin.class);
        registerPlugin(SessionVaultPlugin.class);
        registerPlugin(AppUpdatePlugin.class);
        super.onCreate(savedInstanceState);
        if (getBridge() != null) {
            getBridge().getWebView().setBackgroundColor(
                getResources().getColor(AppColors.backgroundColor, getTheme())
            );
        }

        // Keep the splash screen until the WebView has finished loading or the timeout passes, then fade it out.
        splashScreen.setKeepOnScreenCondition(() -> isSplashVisible(startedAt));
        // The exit animation fades the splash view to transparent over 180 ms and removes it only
        // when the fade ends.
        splashScreen.setOnExitAnimationListener(provider -> provider.getView().animate()
            .alpha(0f)
            .setDuration(180)
            .withEndAction(provider::remove)
            .start());
    }

}
