/*
 * Routes requests to hide, show or restyle the system bars and the soft keyboard through one
 * implementation picked by Android version when the object is built. Below API 30 the work is done
 * by setting and clearing deprecated system UI visibility bits on the decor view and flags on the
 * window. From API 30 on it goes to the platform WindowInsetsController, and the legacy light-bar
 * bits are still mirrored onto the decor view. The keyboard bit is always handled by an
 * ImeController built from the supplied view, not by the bar logic.
 */
package app.windowinsets;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

/** Controls system bar visibility and appearance across Android versions. */
public final class WindowInsetsControllerCompat {
    // Inset type bits handled by this controller
    private static final int TYPE_STATUS_BARS = 1;
    private static final int TYPE_NAVIGATION_BARS = 2;
    private static final int TYPE_IME = 8;
    /**
     * LAST_TYPE is the highest bit the legacy loops test, so they check the ten bits 1, 2, 4 up to
     * 512, and bits above it are never looked at.
     */
    private static final int LAST_TYPE = 512;

    /**
     * Chosen once in the constructor, and every public method delegates to it, so behaviour stays
     * fixed for the object's lifetime.
     */
    private final ImplBase impl;

    /**
     * The checks run from newest to oldest API level, so a device on 35 takes the first branch and
     * a device on 29 falls to Api26Impl. Only the API 30 and later implementations receive this
     * compat object.
     */
    public WindowInsetsControllerCompat(final Window window, final View view) {
        final ImeController imeController = new ImeController(view);
        if (Build.VERSION.SDK_INT >= 35) {
            impl = new Api35Impl(window, this, imeController);
        } else if (Build.VERSION.SDK_INT >= 30) {
            impl = new Api30Impl(window, this, imeController);
        } else if (Build.VERSION.SDK_INT >= 26) {
            impl = new Api26Impl(window, imeController);
        } else {
            // Devices below API 26 get LegacyImpl, whose light navigation bar setter is the
            // inherited no-op from ImplBase.
            impl = new LegacyImpl(window, imeController);
        }
    }

    public void hide(final int types) {
        impl.hide(types);
    }

    public void setAppearanceLightNavigationBars(final boolean value) {
        impl.setAppearanceLightNavigationBars(value);
    }

    public void setAppearanceLightStatusBars(final boolean value) {
        impl.setAppearanceLightStatusBars(value);
    }

    public void show(final int types) {
        impl.show(types);
    }

    private abstract static class ImplBase {
        abstract void hide(int types);
        /**
         * This default does nothing, so only subclasses that override it change the navigation bar
         * appearance.
         */
        public void setAppearanceLightNavigationBars(final boolean value) {}
        public abstract void setAppearanceLightStatusBars(boolean value);
        abstract void show(int types);
    }

    private abstract static class ApiBaseImpl extends ImplBase {
        private final ImeController imeController;
        protected final Window window;

        ApiBaseImpl(final Window window, final ImeController imeController) {
            this.window = window;
            this.imeController = imeController;
        }

        /**
         * Takes a single bit. Any bit other than status, navigation or keyboard falls through
         * every branch and is ignored.
         */
        private void hideBarType(final int type) {
            if (type == TYPE_STATUS_BARS) {
                addSystemUiFlags(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (type == TYPE_NAVIGATION_BARS) {
                addSystemUiFlags(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (type == TYPE_IME) {
                imeController.hide();
            }
        }

        /**
         * Showing the status bar clears both the system UI fullscreen bit and the window
         * FLAG_FULLSCREEN, so it also undoes fullscreen set on the window. Hiding only sets the
         * system UI bit.
         */
        private void showBarType(final int type) {
            if (type == TYPE_STATUS_BARS) {
                clearSystemUiFlags(View.SYSTEM_UI_FLAG_FULLSCREEN);
                clearWindowFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else if (type == TYPE_NAVIGATION_BARS) {
                clearSystemUiFlags(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (type == TYPE_IME) {
                imeController.show();
            }
        }

        @Override void hide(final int types) {
            // Walks each power of two up to LAST_TYPE and dispatches set bits one at a time. For
            // types 11 (binary 1011) it hides the status bar, navigation bar and keyboard, and bit
            // 4 is ignored.
            for (int type = 1; type <= LAST_TYPE; type <<= 1) {
                if ((types & type) != 0) hideBarType(type);
            }
        }

        @Override void show(final int types) {
            for (int type = 1; type <= LAST_TYPE; type <<= 1) {
                if ((types & type) != 0) showBarType(type);
            }
        }

        protected void addSystemUiFlags(final int flags) {
            final View decorView = window.getDecorView();
            // Reads the current visibility and ORs in the new bits, so flags set earlier are kept.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flags);
        }

        protected void addWindowFlags(final int flags) { window.addFlags(flags); }

        protected void clearSystemUiFlags(final int flags) {
            final View decorView = window.getDecorView();
            // Masks out only the given bits. With a current value of 0x2004 and flags 0x4, the
            // result is 0x2000.
            decorView.setSystemUiVisibility((~flags) & decorView.getSystemUiVisibility());
        }

        protected void clearWindowFlags(final int flags) { window.clearFlags(flags); }
    }

    private static class LegacyImpl extends ApiBaseImpl {
        LegacyImpl(final Window window, final ImeController imeController) { super(window, imeController); }

        @Override
        @SuppressWarnings("deprecation")
        public void setAppearanceLightStatusBars(final boolean value) {
            // Enabling light status icons first drops the translucent status flag and asks the
            // window to draw bar backgrounds, which the light status flag needs in order to take
            // effect. Disabling only removes the light bit and leaves the window flags as they
            // are.
            if (value) {
                clearWindowFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                addWindowFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                addSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                clearSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    private static class Api26Impl extends LegacyImpl {
        Api26Impl(final Window window, final ImeController imeController) { super(window, imeController); }

        @Override
        @SuppressWarnings("deprecation")
        public void setAppearanceLightNavigationBars(final boolean value) {
            // Follows the same pattern as the status bar setter, applied to the navigation bar
            // flags.
            if (value) {
                clearWindowFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                addWindowFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                addSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                clearSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
    }

    private static class Api30Impl extends ImplBase {
        private final Object insetsLock = new Object();
        final WindowInsetsController insetsController;
        final ImeController imeController;
        final WindowInsetsControllerCompat compat;
        /**
         * This is null when the object is built through the controller-only constructor, which is
         * why every decor-view write below is guarded on it.
         */
        protected Window window;

        Api30Impl(final WindowInsetsController insetsController, final WindowInsetsControllerCompat compat, final ImeController imeController) {
            this.insetsController = insetsController;
            this.compat = compat;
            this.imeController = imeController;
        }

        Api30Impl(final Window window, final WindowInsetsControllerCompat compat, final ImeController imeController) {
            // The window supplies the platform controller and is kept so the legacy decor flags
            // can be mirrored.
            this(window.getInsetsController(), compat, imeController);
            this.window = window;
        }

        @Override
        void hide(final int types) {
            // The keyboard bit is stripped and sent to ImeController, and all remaining bits go to
            // the platform controller unchanged.
            if ((types & TYPE_IME) != 0) imeController.hide();
            insetsController.hide(types & ~TYPE_IME);
        }

        @Override
        public void setAppearanceLightStatusBars(final boolean value) {
            if (value) {
                if (window != null) addSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                // setSystemBarsAppearance(appearance, mask) replaces only the masked bits. Passing
                // the flag as both arguments sets it, and passing 0 with the flag as the mask
                // clears it without touching other appearance bits.
                insetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            } else {
                if (window != null) clearSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        }

        @Override
        public void setAppearanceLightNavigationBars(final boolean value) {
            if (value) {
                if (window != null) addSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                insetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            } else {
                if (window != null) clearSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            }
        }

        @Override
        void show(final int types) {
            if ((types & TYPE_IME) != 0) imeController.show();
            insetsController.show(types & ~TYPE_IME);
        }

        protected void addSystemUiFlags(final int flags) {
            final View view = window.getDecorView();
            view.setSystemUiVisibility(view.getSystemUiVisibility() | flags);
        }

        protected void clearSystemUiFlags(final int flags) {
            final View view = window.getDecorView();
            view.setSystemUiVisibility((~flags) & view.getSystemUiVisibility());
        }
    }

    private abstract static class Api34Impl extends Api30Impl {
        Api34Impl(final Window window, final WindowInsetsControllerCompat compat, final ImeController imeController) { super(window, compat, imeController); }
    }

    /**
     * Neither Api35Impl nor Api34Impl adds overrides, so devices on API 35 and above behave
     * exactly as with Api30Impl.
     */
    private static class Api35Impl extends Api34Impl {
        Api35Impl(final Window window, final WindowInsetsControllerCompat compat, final ImeController imeController) { super(window, compat, imeController); }
    }
}
