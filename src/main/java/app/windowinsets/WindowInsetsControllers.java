/*
 * A static factory that just calls the WindowInsetsControllerCompat constructor with the given
 * window and view.
 */
package app.windowinsets;

import android.view.View;
import android.view.Window;

/** Factory for {@link WindowInsetsControllerCompat}. */
public abstract class WindowInsetsControllers {
    public static WindowInsetsControllerCompat create(Window window, View view) {
        return new WindowInsetsControllerCompat(window, view);
    }
}
