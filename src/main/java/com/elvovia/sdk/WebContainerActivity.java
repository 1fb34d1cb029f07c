package com.elvovia.sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvovia.sdk.plugins.CorePlugin;
import com.getcapacitor.BridgeActivity;

import java.util.List;
import java.util.Map;

/**
 * The page that CorePlugin.openBrowser opens in the app, on the same plugins. Its page reads the
 * member and deeplink from CorePlugin, and Core.finish or dismiss closes it with closedData.
 */
public class WebContainerActivity extends BridgeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // CorePlugin keeps these in static fields, so the container's page reads what this intent
        // carried; an absent extra passes null.
        CorePlugin.setMember((Map) intent.getSerializableExtra("member"));
        CorePlugin.setDeeplink((Map) intent.getSerializableExtra("deeplink"));
        // Without the extra, the page counts as production.
        CorePlugin.setENVIRONMENT_PRODUCTION(intent.getBooleanExtra("ENVIRONMENT_PRODUCTION", true));
        // Links whose protocol is listed go to another app; without the list every link loads here.
        List<?> externalProtocols = (List<?>) intent.getSerializableExtra("externalProtocols");

        WebView webView = bridge.getWebView();
        if (intent.getBooleanExtra("clearCache", false)) {
            webView.clearCache(true);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // A link with no scheme, or with one not listed, returns false so the WebView
                // loads it here.
                if (externalProtocols == null || !externalProtocols.contains(uri.getScheme())) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                // True keeps the WebView from loading the link itself.
                return true;
            }
        });
        webView.loadUrl(intent.getStringExtra("url"));
    }
}
