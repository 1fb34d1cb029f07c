// Stand-in of the bridge framework (not served): the base of each plugin that the bridge loads.
package com.getcapacitor;

import android.content.Context;
import android.content.Intent;

import androidx.activity.ComponentActivity;

public class Plugin {

    protected Bridge bridge;

    public void load() {
    }

    public ComponentActivity getActivity() {
        return bridge.getActivity();
    }

    public Context getContext() {
        return bridge.getActivity();
    }

    /** Sends an event to the page's listeners of eventName. */
    protected void notifyListeners(String eventName, JSObject data, boolean retainUntilConsumed) {
        // Ignores retainUntilConsumed; Capacitor holds such events until a listener subscribes.
        bridge.sendEvent(eventName, data);
    }

    protected void handleOnStart() {
    }

    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
