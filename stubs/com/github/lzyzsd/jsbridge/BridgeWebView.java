package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the JsBridge library (not served): a WebView with a message bridge between the
 * page's JavaScript and native handlers.
 * <p>
 * A message is a JSON object. A call carries {@code handlerName}, {@code data} and, when the
 * sender wants an answer, {@code callbackId}; an answer carries {@code responseId} (the
 * callbackId it answers) and {@code responseData}.
 * <p>
 * Page to native: after each page load {@link BridgeWebViewClient} injects {@link #BRIDGE_JS},
 * which defines {@code window.WebViewJavascriptBridge} (callHandler, registerHandler, init, send)
 * and hands every message as a JSON string to the JavaScript interface {@value #JS_INTERFACE}
 * ({@code send(String)}), which passes it to {@link #handleMessageFromPage(String)}.
 * Native to page: a message is delivered by evaluating
 * {@code WebViewJavascriptBridge._handleMessageFromNative("<json>");} (evaluateJavascript, so the
 * text reaches the page unchanged). Messages sent before the bridge script is in the page wait
 * until it is injected, i.e. until the client's onPageFinished (a test without a real page calls
 * it itself).
 */
public class BridgeWebView extends WebView {

    /** Name of the object the page script sends its messages to. */
    public static final String JS_INTERFACE = "AndroidJsBridge";

    /** Prefix of the script that delivers one message to the page. */
    public static final String TO_PAGE_PREFIX = "WebViewJavascriptBridge._handleMessageFromNative(";

    /** Page side of the bridge, injected after every page load. */
    public static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},seq=0,defaultHandler=null;"
            + "function post(m){window." + JS_INTERFACE + ".send(JSON.stringify(m));}"
            + "var bridge={"
            + "init:function(h){defaultHandler=h;},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){var m={handlerName:n,data:d};"
            + "if(cb){var id='cb_'+(++seq)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}post(m);},"
            + "send:function(d,cb){bridge.callHandler(null,d,cb);},"
            + "_handleMessageFromNative:function(s){var m=JSON.parse(s);"
            + "if(m.responseId){var c=callbacks[m.responseId];if(c){delete callbacks[m.responseId];c(m.responseData);}return;}"
            + "var reply=function(){};"
            + "if(m.callbackId){var rid=m.callbackId;reply=function(d){post({responseId:rid,responseData:d});};}"
            + "var h=(m.handlerName&&handlers[m.handlerName])||defaultHandler;"
            + "if(h){h(m.data,reply);}}"
            + "};"
            + "window.WebViewJavascriptBridge=bridge;"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=bridge;document.dispatchEvent(e);"
            + "})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private BridgeHandler defaultHandler;
    private long callbackSeq;
    /** Messages for the page while the bridge script is not (yet) in it; null once it is. */
    private List<String> startupMessages = new ArrayList<>();

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageInterface(), JS_INTERFACE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** Handler for page messages whose handlerName has no registered handler. */
    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler handlerName with data; the page's answer goes to callBack. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "JAVA_CB_" + (++callbackSeq) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sendToPage(message.toString());
    }

    /**
     * Dispatches one message exactly as the page's bridge delivers it (a JSON string): an answer
     * goes to the waiting native callback, a call goes to its handler with a CallBackFunction that
     * sends the handler's answer back to the page. Runs on the UI thread.
     */
    public void handleMessageFromPage(String messageJson) {
        JSONObject message;
        try {
            message = new JSONObject(messageJson);
        } catch (JSONException e) {
            return;
        }
        String responseId = message.optString("responseId", "");
        if (responseId.length() > 0) {
            CallBackFunction callBack = responseCallbacks.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(stringOf(message, "responseData"));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", "");
        CallBackFunction answer;
        if (callbackId.length() > 0) {
            answer = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        response.put("responseData", data);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    sendToPage(response.toString());
                }
            };
        } else {
            answer = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            };
        }
        String handlerName = message.optString("handlerName", "");
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler != null) {
            handler.handler(stringOf(message, "data"), answer);
        }
    }

    /** Puts the page side of the bridge into the loaded page and sends what waited for it. */
    void onPageLoaded() {
        evaluateJavascript(BRIDGE_JS, null);
        List<String> waiting = startupMessages;
        startupMessages = null;
        if (waiting != null) {
            for (String message : waiting) {
                deliver(message);
            }
        }
    }

    /** A new page is loading: its script has no bridge until onPageLoaded. */
    void onPageLoading() {
        if (startupMessages == null) {
            startupMessages = new ArrayList<>();
        }
    }

    private void sendToPage(final String messageJson) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendToPage(messageJson);
                }
            });
            return;
        }
        if (startupMessages != null) {
            startupMessages.add(messageJson);
        } else {
            deliver(messageJson);
        }
    }

    private void deliver(String messageJson) {
        evaluateJavascript(TO_PAGE_PREFIX + JSONObject.quote(messageJson) + ");", null);
    }

    private static String stringOf(JSONObject message, String key) {
        Object value = message.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return value.toString();
    }

    /** Object the page script calls; page messages arrive on a JavaScript thread. */
    private class PageInterface {
        @JavascriptInterface
        public void send(final String messageJson) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromPage(messageJson);
                }
            });
        }
    }
}
