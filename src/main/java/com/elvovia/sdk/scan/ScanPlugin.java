package com.elvovia.sdk.scan;

import androidx.activity.result.ActivityResultLauncher;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

@CapacitorPlugin(name = "Scan")
public class ScanPlugin extends Plugin {

    public static boolean DEBUG = false;

    protected void debug(Object msg) {
        if (DEBUG) {
            System.out.println(msg);
        }
    }

    private PluginCall scanCall;

    private ActivityResultLauncher<ScanOptions> barcodeLauncher;

    @PluginMethod
    public void scan(PluginCall call) {
        debug("SCANNING!!");

        // The call is kept so the activity-result callback can resolve it; a second scan before
        // the first returns replaces the first call, which is then never resolved.
        this.scanCall = call;

        this.scanRaw();

    }

    @Override
    protected void handleOnStart() {
        debug("CorePlugin handleOnStart");
        // registerForActivityResult must be called before the activity reaches the resumed state,
        // so the launcher is set up here, on the first start, and not when scan is called.
        if (barcodeLauncher == null) {
            this.prepareScan();
        }
        debug("CorePlugin handleOnStart END");
    }

    /**
     * This sets up the launch of the scan intent - it is required so that an activity can be
     * registered and spawned for results.
     */
    private void prepareScan() {
        barcodeLauncher = getActivity().registerForActivityResult(new ScanContract(),
            result -> {
                // Guards against a result arriving after the call was already answered.
                if (scanCall == null) {
                    debug("Missing scan callback");
                    return;
                }

                // Null contents means the user backed out of the scanner.
                if (result.getContents() == null) {
                    debug("scan cancelled");
                    JSObject ret = new JSObject();
                    ret.put("hasContent", false);
                    ret.put("success", false);
                    scanCall.resolve(ret);
                } else {
                    String content = result.getContents();
                    debug("scan result:" + content);
                    // barcode
                    if (content != null && content.length() > 0) {
                        JSObject ret = new JSObject();
                        ret.put("content", content);
                        ret.put("hasContent", true);
                        ret.put("success", true);
                        scanCall.resolve(ret);
                    } else {
                        JSObject ret = new JSObject();
                        ret.put("hasContent", false);
                        ret.put("success", false);
                        scanCall.resolve(ret);
                    }
                }
                // Cleared after every result so a late or repeated callback cannot resolve the
                // same call twice.
                scanCall = null;
            }
        );
    }

    private void scanRaw() {
        // launch the barcode scanner UI via the scan intent
        ScanOptions options = new ScanOptions();
        options.setPrompt("");
        options.setBeepEnabled(false);
        options.setOrientationLocked(false);
        // Asks the scanner to keep an image of the barcode in the result.
        options.setBarcodeImageEnabled(true);
        barcodeLauncher.launch(options);
    }
}
