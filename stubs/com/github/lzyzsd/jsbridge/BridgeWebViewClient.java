// Stand-in for jsbridge (com.github.lzyzsd:jsbridge 1.0.x, not served): the WebViewClient that reads the bridge's
// yy:// urls and hands them to its BridgeWebView; other urls load as usual.
package com.github.lzyzsd.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
        }
        if (url.startsWith(BridgeWebView.YY_RETURN_DATA)) {
            webView.handlerReturnData(url);
            return true;
        } else if (url.startsWith(BridgeWebView.YY_OVERRIDE_SCHEMA)) {
            webView.flushMessageQueue();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Only flushes the startup messages here; jsbridge first injects its WebViewJavascriptBridge
     * script from the app's assets at this point, so with this stub the page must define that
     * object itself.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.flushStartupMessages();
    }
}
