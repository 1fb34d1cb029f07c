package place.order.mang.inasal;

import android.os.Bundle;

import com.elvovia.sdk.wechathk.WechatHKPlugin;
import com.getcapacitor.BridgeActivity;

/**
 * Capacitor's BridgeActivity supplies the web view and plugin bridge, with the plugins of the
 * app's plugin list; this activity only sets the app's WeChat Pay listener.
 */
public class MainActivity extends BridgeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WechatHKPlugin.weChatPayListener = new WeChatPay();
        super.onCreate(savedInstanceState);
    }
}
