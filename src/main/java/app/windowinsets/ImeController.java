package app.windowinsets;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard for one view through InputMethodManager. */
final class ImeController {
    private final View view;

    ImeController(final View view) {
        this.view = view;
    }

    void show() {
        // The keyboard serves the focused view, so the view takes focus first.
        view.requestFocus();
        inputMethodManager().showSoftInput(view, 0);
    }

    void hide() {
        inputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
