/*
 * A WebView with JavaScript enabled and a JSON-message bridge to the page. Calls from the page
 * arrive through a JavaScript interface and are posted to the main thread, where they are matched
 * to handlers or to pending callbacks. Messages from the app go through dispatch, which evaluates
 * the page's receiver function. Callbacks for app-initiated calls are stored under generated ids
 * until the page responds with one of them.
 */
package com.dx168.efsmobile.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortevio.jsbridge.BridgeHandler;
import com.nortevio.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a two-way bridge to the page. The page calls
 * {@code ytxBridge.send(handlerName, data, callbackId)} to reach a handler registered here and
 * {@code ytxBridge.respond(callbackId, data)} to answer a call made by {@link #callHandler}; the app
 * reaches the page through {@code window.ytxBridgeReceive(message)}, with either
 * {handlerName, data, callbackId} or {responseId, responseData}.
 */
public class LiveBridgeWebView extends WebView {
    public static final String BRIDGE_NAME = "ytxBridge";

    public interface OnLoadListener {
        void onReceivedError();
    }

    /**
     * Keyed by handler name. A second registration under the same name replaces the first.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Pending callbacks of callHandler. An entry is removed only when the page responds with its
     * id.
     */
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    /**
     * Grows per call, so ids are unique within this view: the first is "native_1", the second
     * "native_2".
     */
    private long callbackCount;
    /**
     * Cleared when a page starts loading and set on a load error, so it describes only the latest
     * load.
     */
    private boolean errorFinished;
    private OnLoadListener onLoadListener;

    public LiveBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Registered in the constructor, so the interface is present before any page loads.
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                errorFinished = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                errorFinished = true;
                if (onLoadListener != null) {
                    onLoadListener.onReceivedError();
                }
            }
        });
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * This calls evaluateJavascript directly, so it must run on the main thread. Without a
     * callback, no callbackId is sent, and the page has nothing to respond to.
     */
    public void callHandler(String data, CallBackFunction callBack, String handlerName) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            // With org.json, putting a null value leaves the key out of the message.
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "native_" + (++callbackCount);
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            return;
        }
        dispatch(message);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * Whether the last page load ended with an error.
     */
    public boolean isErrorFinished() {
        return errorFinished;
    }

    private void dispatch(JSONObject message) {
        // If the page has not defined ytxBridgeReceive, the expression short-circuits and nothing
        // is delivered.
        evaluateJavascript("window.ytxBridgeReceive && window.ytxBridgeReceive(" + message.toString() + ");", null);
    }

    /**
     * Calls from the page arrive on a binder thread and are handed to the main thread.
     */
    private class Bridge {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            // JavaScript interface methods run on a background thread. Posting keeps all use of
            // the maps and of evaluateJavascript on the main thread.
            post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    // Names with no registered handler are ignored, and the page gets no response.
                    if (handler == null) {
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String responseData) {
                            // A page call without a callbackId takes no response, so the handler's
                            // answer is dropped.
                            if (callbackId == null) {
                                return;
                            }
                            JSONObject response = new JSONObject();
                            try {
                                response.put("responseId", callbackId);
                                response.put("responseData", responseData);
                            } catch (JSONException e) {
                                return;
                            }
                            dispatch(response);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            post(new Runnable() {
                @Override
                public void run() {
                    // remove makes each callback fire at most once. A repeated or unknown id is
                    // ignored.
                    CallBackFunction callBack = callbacks.remove(callbackId);
                    if (callBack != null) {
                        callBack.onCallBack(data);
                    }
                }
            });
        }
    }
}
