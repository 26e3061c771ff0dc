/*
 * Runs the library's pieces once and prints what each one produces, where LibraryTest asserts the
 * same results. A DartMessenger with one handler per client event stands in for the Dart side, and
 * each handler decodes its message with the registrar's codec. The client and view are registered
 * with the instance manager before any event, so the proxy's calls can be sent under their
 * identifiers. The result forwarder and message dispatcher print only after the main looper is
 * idled. The sequence helpers and the singleton key manager follow.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import dispatch.MessageDispatcher;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import keys.SingletonKeyManager;

import messaging.DartMessenger;
import messaging.MessageCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import registry.ApiRegistrar;

import results.ResultForwarder;

import sequence.OnceSequence;
import sequence.SequencesKt;
import sequence.SourceSequence;

import webview.ClientApi;
import webview.WebViewClientProxy;

/** Plays the library pieces' caller, the Flutter engine and its Dart side: mvn -q test -Dtest=LibraryExample ... */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    /**
     * Each client event goes out on this prefix followed by the event name; LibraryTest builds its
     * handler channel the same way.
     */
    static final String CHANNEL = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.";

    @Test
    public void run() {
        DartMessenger dart = new DartMessenger();
        ApiRegistrar registrar = new ApiRegistrar(dart);
        // The handlers decode and reply with the codec the registrar itself uses, so they read
        // exactly what the library wrote.
        MessageCodec codec = registrar.codec();
        for (String event : Arrays.asList("onFormResubmission", "onReceivedSslError", "onReceivedRequestError", "onReceivedHttpError")) {
            dart.setHandler(CHANNEL + event, message -> {
                System.out.println("Dart got " + event + " " + codec.decode(message));
                return codec.encode(Collections.emptyList());
            });
        }
        // The Dart side creates the client and the view under identifiers 1 and 2.
        WebViewClientProxy client = new WebViewClientProxy(new ClientApi(registrar));
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        // Registration must come before the events: LibraryTest shows that only a client held here
        // reaches the Dart side, with 1 and 2 leading its arguments.
        registrar.instanceManager.addDartCreatedInstance(client, 1);
        registrar.instanceManager.addDartCreatedInstance(view, 2);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.org/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "host lookup"; }
        };
        client.onFormResubmission(view, Message.obtain(), Message.obtain());
        // The cast picks the SslError constructor taking an SslCertificate, since a bare null
        // would also match the X509Certificate overload.
        client.onReceivedSslError(view, new SslErrorHandler(), new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://example.org/"));
        client.onReceivedError(view, request, error);
        client.onReceivedHttpError(view, request, new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, new ByteArrayInputStream(new byte[0])));
        // This second proxy is never registered, so per LibraryTest no handler prints anything for
        // its event.
        new WebViewClientProxy(new ClientApi(registrar)).onFormResubmission(view, Message.obtain(), Message.obtain());

        ResultForwarder receiver = new ResultForwarder(null) {
            @Override
            public void deliver(String id, String handleName, Object arg) {
                System.out.println("Result " + id + " " + handleName + " " + arg);
            }
        };
        // Both this hand-off and the dispatch are posted to the main looper, so neither prints
        // yet.
        new ResultForwarder(receiver).deliver("7", "onPageFinished", "https://example.org/");
        new MessageDispatcher((code, payload) -> System.out.println("Message " + code + " " + payload)).dispatch(3, "ready");
        // Runs the queued tasks in posting order: the Result line first, then the Message line.
        shadowOf(Looper.getMainLooper()).idle();

        // The counts 0, 1 and 3 each give toList a different list class, which the printed class
        // name shows.
        for (Object[] items : new Object[][] {{}, {"a"}, {"a", "b", "c"}}) {
            java.util.List list = SequencesKt.toList(new SourceSequence(Arrays.asList(items).iterator()));
            System.out.println("toList " + list + " " + list.getClass().getName());
        }
        OnceSequence once = new OnceSequence(new SourceSequence(Arrays.asList(1, 2).iterator()));
        // The first iterator is taken and discarded; taking a second one must fail.
        once.iterator();
        try {
            once.iterator();
        } catch (IllegalStateException e) {
            System.out.println("Second iterator: " + e.getMessage());
        }
        // Per LibraryTest, config is an empty map and getOptions returns Collections.EMPTY_MAP.
        System.out.println("SingletonKeyManager config " + SingletonKeyManager.INSTANCE.config.getClass().getName() + " "
                + SingletonKeyManager.INSTANCE.config + ", options " + SingletonKeyManager.INSTANCE.getOptions());
    }
}
