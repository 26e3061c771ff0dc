/*
 * Runs one deferred action chosen by an integer kind, with four untyped arguments whose meaning
 * depends on that kind. Kind 0 posts a batch of location fixes to a server as JSON. It then hands
 * the HTTP status, or -1 on failure, back to the location service's handler as an
 * UploadResponseHandler. Kinds 1 to 4 forward a WebView client event (form resubmission, SSL
 * error, request error, HTTP error) over a message channel. Every other kind, including the 5 set
 * by the ResultForwarder constructor, passes an id, a name and a value to the forwarder's
 * delegate.
 */
package service;

import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import callbacks.Callback;

import channels.MessageChannel;

import collections.Lists;

import com.ixtetor.app.BackgroundLocationService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import messaging.MessageCodec;
import messaging.Messenger;

import org.json.JSONArray;
import org.json.JSONObject;

import registry.ApiRegistrar;

import results.ResultForwarder;

import text.Charsets;

import util.CoreUtils;

import webview.ApiError;
import webview.ClientApi;
import webview.InstanceManager;
import webview.ReplyHandler;
import webview.WebViewClientProxy;

/**
 * Deferred task; {@code kind} selects what is done with the four stored arguments.
 */
public final class DispatchTask implements Runnable {
  /**
   * Selects the branch in run(); any value outside 0 to 4 falls to the default branch.
   */
  public final int kind;
  /**
   * For kind 0 the slots hold endpoint URL, token, service and fix array; for kinds 1 to 4,
   * client, WebView and the two event objects; for the default, id, handle name, forwarder and
   * value.
   */
  public final Object first;
  public final Object second;
  public final Object third;
  public final Object fourth;

    /**
     * Builds a forwarding task; kind 5 has no case of its own, so run() takes the default branch,
     * and the owner goes into third, not first.
     */
    public DispatchTask(ResultForwarder owner, String id, String handleName, Object arg) {
        this.kind = 5;
        this.third = owner;
        this.first = id;
        this.second = handleName;
        this.fourth = arg;
    }

    @Override
    public final void run() {
        // Each branch casts these locals to the types its kind expects, so a kind paired with the
        // wrong arguments fails with ClassCastException.
        int kind = this.kind;
        Object fourth = this.fourth;
        Object second = this.second;
        Object first = this.first;
        Object third = this.third;
        switch (kind) {
            case 0: {
                String endpoint = (String) first;
                String token = (String) second;
                BackgroundLocationService backgroundLocationService = (BackgroundLocationService) third;
                JSONArray fixes = (JSONArray) fourth;
                int responseCode;
                // Declared outside the try so the catch block can disconnect a connection that was
                // opened before the failure.
                HttpURLConnection httpURLConnection = null;
                try {
                    // Any exception from here up to reading the status, such as a malformed URL, a
                    // timeout or a write error, is caught below and reported as -1.
                    URLConnection urlConnection = new URL(endpoint).openConnection();
                    httpURLConnection = (HttpURLConnection) urlConnection;
                    httpURLConnection.setRequestMethod("POST");
                    // Timeouts are in milliseconds: 15 s to connect and 20 s to read, so a stalled
                    // server ends in the -1 path instead of holding this thread indefinitely.
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setReadTimeout(20000);
                    // Enables a request body, which getOutputStream below needs.
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Authorization", "Bearer ".concat(token));
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    try {
                        // The body is one JSON object with the whole fix array under the key
                        // fixes.
                        String string = new JSONObject().put("fixes", fixes).toString();
                        byte[] bytes = string.getBytes(Charsets.DEFAULT);
                        outputStream.write(bytes);
                    } catch (Throwable writeError) {
                        // Close the stream, keeping a failed close as a suppressed exception
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable closeError) {
                                CoreUtils.addSuppressed(writeError, closeError);
                            }
                        }
                        // Rethrown after the close attempt, so the outer catch turns a write
                        // failure into -1.
                        throw writeError;
                    }
                    // The body stream is closed before the status is read, and the connection is
                    // released once the status is known.
                    outputStream.close();
                    responseCode = httpURLConnection.getResponseCode();
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    // -1 marks that no status was obtained; the response handler reports it as the
                    // server not being reachable.
                    responseCode = -1;
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                // The result is applied on the service's handler, not on this thread; the same
                // fixes array goes along so the handler knows how many queued entries to drop, and
                // kind 0 selects its upload branch.
                backgroundLocationService.handler.post(new UploadResponseHandler(responseCode, 0, backgroundLocationService, fixes));
                return;
            }
            case 1: {
                WebViewClientProxy client = (WebViewClientProxy) first;
                WebView webView = (WebView) second;
                Message dontResend = (Message) third;
                Message resend = (Message) fourth;
                ClientApi api = client.api;
                // Every WebView case builds its callback the same way; only the ReplyHandler
                // variant differs per case.
                Callback callback = new Callback(3);
                ApiRegistrar registrar = api.registrar;
                // Only a client that the instance manager holds is sent; otherwise an ApiError
                // describing the missing instance is constructed and no message goes out.
                if (!((InstanceManager) registrar.instanceManager).containsInstance(client)) {
                    new ApiError("missing-instance-error",
                            "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.",
                            "");
                } else {
                    Messenger messenger = (Messenger) registrar.messenger;
                    MessageCodec codec = registrar.codec();
                    // The message carries client, WebView and the two Message objects in this
                    // order, on the channel named for the form resubmission callback.
                    new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission", codec,
                            null).send(Lists.listOf(client, webView, dontResend, resend), new ReplyHandler(0, callback));
                }
                return;
            }
            case 2: {
                WebViewClientProxy client = (WebViewClientProxy) first;
                WebView webView = (WebView) second;
                // Same pattern as kind 1, carrying the SSL error handler and the SSL error.
                SslErrorHandler sslErrorHandler = (SslErrorHandler) third;
                SslError sslError = (SslError) fourth;
                ClientApi api = client.api;
                Callback callback = new Callback(3);
                ApiRegistrar registrar = api.registrar;
                if (!((InstanceManager) registrar.instanceManager).containsInstance(client)) {
                    new ApiError("missing-instance-error",
                            "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.",
                            "");
                } else {
                    Messenger messenger = (Messenger) registrar.messenger;
                    MessageCodec codec = registrar.codec();
                    new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError", codec,
                            null).send(Lists.listOf(client, webView, sslErrorHandler, sslError), new ReplyHandler(1, callback));
                }
                return;
            }
            case 3: {
                WebViewClientProxy client = (WebViewClientProxy) first;
                WebView webView = (WebView) second;
                // Same pattern, carrying the failed request and its error.
                WebResourceRequest webResourceRequest = (WebResourceRequest) third;
                WebResourceError webResourceError = (WebResourceError) fourth;
                ClientApi api = client.api;
                Callback callback = new Callback(3);
                ApiRegistrar registrar = api.registrar;
                if (!((InstanceManager) registrar.instanceManager).containsInstance(client)) {
                    new ApiError("missing-instance-error",
                            "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.",
                            "");
                } else {
                    Messenger messenger = (Messenger) registrar.messenger;
                    MessageCodec codec = registrar.codec();
                    new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                            codec, null).send(Lists.listOf(client, webView, webResourceRequest, webResourceError), new ReplyHandler(27, callback));
                }
                return;
            }
            case 4: {
                WebViewClientProxy client = (WebViewClientProxy) first;
                WebView webView = (WebView) second;
                // Same pattern, carrying the request and the error response received for it.
                WebResourceRequest webResourceRequest = (WebResourceRequest) third;
                WebResourceResponse webResourceResponse = (WebResourceResponse) fourth;
                ClientApi api = client.api;
                Callback callback = new Callback(3);
                ApiRegistrar registrar = api.registrar;
                if (!((InstanceManager) registrar.instanceManager).containsInstance(client)) {
                    new ApiError("missing-instance-error",
                            "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.",
                            "");
                } else {
                    Messenger messenger = (Messenger) registrar.messenger;
                    MessageCodec codec = registrar.codec();
                    new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", codec,
                            null).send(Lists.listOf(client, webView, webResourceRequest, webResourceResponse), new ReplyHandler(20, callback));
                }
                return;
            }
            default: {
                // Reached for kind 5 and every other unmatched value; the value goes to the
                // forwarder's delegate, not to the forwarder itself.
                ResultForwarder forwarder = (ResultForwarder) third;
                String id = (String) first;
                String handleName = (String) second;
                ((ResultForwarder) forwarder.delegate).deliver(id, handleName, fourth);
                return;
            }
        }
    }

    /**
     * General constructor with kind last; callers must pair kind with arguments of the matching
     * types, since run() casts them by position.
     */
    public DispatchTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
