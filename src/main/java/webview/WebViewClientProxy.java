/*
 * Forwards four WebViewClient events by posting a DispatchTask to the main looper, numbered 1 to
 * 4: form resubmission, SSL error, resource error and HTTP error. Each override returns at once,
 * so the task runs only after the callback has gone back to the WebView.
 */
package webview;

import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import service.DispatchTask;

/** The WebViewClient the plug-in hands to a WebView: its events go to the Dart side on the main thread. */
public class WebViewClientProxy extends WebViewClient {
    public final ClientApi api;
    /**
     * One handler on the main looper serves every event, so the tasks run in the order the events
     * arrived.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebViewClientProxy(ClientApi api) {
        this.api = api;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        mainHandler.post(new DispatchTask(this, view, dontResend, resend, 1));
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        mainHandler.post(new DispatchTask(this, view, handler, error, 2));
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        mainHandler.post(new DispatchTask(this, view, request, error, 3));
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        mainHandler.post(new DispatchTask(this, view, request, response, 4));
    }
}
