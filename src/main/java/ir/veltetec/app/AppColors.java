package ir.veltetec.app;

/** Color resource used for the WebView background. */
public abstract class AppColors {
    /**
     * Not final, so it can be reassigned before onCreate reads it.
     */
    public static int backgroundColor = R.color.web_background;
}
