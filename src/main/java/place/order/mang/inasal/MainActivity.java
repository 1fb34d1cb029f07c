package place.order.mang.inasal;

import com.getcapacitor.BridgeActivity;

/**
 * Capacitor's BridgeActivity supplies the web view and plugin bridge; no overrides needed.
 */
public class MainActivity extends BridgeActivity {}
