package ir.veltetec.app;

/** Main Capacitor WebView activity. */
public class MainActivity extends BaseBridgeActivity {}
