// Stand-in for jsbridge (com.github.lzyzsd:jsbridge 1.0.x, not served): a WebView that passes messages between the
// page and handlers registered on the native side, over the yy:// url scheme of jsbridge 1.0.x.
// Page -> native: the page's queue arrives as "yy://return/_fetchQueue/<json array>" (see BridgeWebViewClient);
// each message {handlerName?, data, callbackId?} goes to the named handler or the default handler, and the
// handler's answer goes back to the page as {responseId, responseData}.
// Native -> page: callHandler/send write {handlerName?, data, callbackId} to the page; the page's answer
// {responseId, responseData} reaches the callback given here.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    static final String YY_RETURN_DATA = "yy://return/";
    static final String YY_OVERRIDE_SCHEMA = "yy://";
    static final String YY_FETCH_QUEUE = YY_RETURN_DATA + "_fetchQueue/";
    static final String JS_FETCH_QUEUE = "javascript:WebViewJavascriptBridge._fetchQueue();";
    static final String JS_HANDLE_MESSAGE = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";

    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    /**
     * Starts null, so a page message without a handler name is dropped until a default handler is
     * set; jsbridge starts with its own DefaultHandler, which answers such messages.
     */
    private BridgeHandler defaultHandler;
    private List<JSONObject> startupMessages = new ArrayList<>();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void send(String data) {
        send(data, null);
    }

    public void send(String data, CallBackFunction responseCallback) {
        doSend(null, data, responseCallback);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        doSend(handlerName, data, callBack);
    }

    private void doSend(String handlerName, String data, CallBackFunction responseCallback) {
        JSONObject m = new JSONObject();
        try {
            if (data != null) {
                m.put("data", data);
            }
            if (responseCallback != null) {
                String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, responseCallback);
                m.put("callbackId", callbackId);
            }
            if (handlerName != null) {
                m.put("handlerName", handlerName);
            }
        } catch (JSONException e) {
            return;
        }
        queueMessage(m);
    }

    private void queueMessage(JSONObject m) {
        if (startupMessages != null) {
            startupMessages.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    /**
     * Calls loadUrl from whatever thread sends the message; jsbridge only loads the command when
     * it is called on the main thread.
     */
    void dispatchMessage(JSONObject m) {
        String messageJson = m.toString().replace("\\", "\\\\").replace("'", "\\'");
        loadUrl(String.format(JS_HANDLE_MESSAGE, messageJson));
    }

    /** Called when the page has loaded: messages sent before then go out now. */
    void flushStartupMessages() {
        List<JSONObject> pending = startupMessages;
        startupMessages = null;
        if (pending != null) {
            for (JSONObject m : pending) {
                dispatchMessage(m);
            }
        }
    }

    /** The page signalled queued messages: ask it for them. */
    void flushMessageQueue() {
        loadUrl(JS_FETCH_QUEUE);
    }

    /** The page's queue ("yy://return/_fetchQueue/<json array>"): answers go to callbacks, calls to handlers. */
    void handlerReturnData(String url) {
        if (!url.startsWith(YY_FETCH_QUEUE)) {
            return;
        }
        String data = url.substring(YY_FETCH_QUEUE.length());
        JSONArray list;
        try {
            list = new JSONArray(data);
        } catch (JSONException e) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.optJSONObject(i);
            if (m == null) {
                continue;
            }
            String responseId = m.optString("responseId", null);
            if (responseId != null && !responseId.isEmpty()) {
                CallBackFunction function = responseCallbacks.remove(responseId);
                if (function != null) {
                    function.onCallBack(m.optString("responseData", null));
                }
                continue;
            }
            final String callbackId = m.optString("callbackId", null);
            CallBackFunction responseFunction;
            if (callbackId != null && !callbackId.isEmpty()) {
                responseFunction = new CallBackFunction() {
                    @Override
                    public void onCallBack(String responseData) {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("responseId", callbackId);
                            response.put("responseData", responseData);
                        } catch (JSONException ignored) {
                        }
                        queueMessage(response);
                    }
                };
            } else {
                responseFunction = new CallBackFunction() {
                    @Override
                    public void onCallBack(String responseData) {
                    }
                };
            }
            String handlerName = m.optString("handlerName", null);
            BridgeHandler handler = handlerName != null && !handlerName.isEmpty()
                    ? messageHandlers.get(handlerName) : defaultHandler;
            if (handler != null) {
                handler.handler(m.optString("data", null), responseFunction);
            }
        }
    }
}
