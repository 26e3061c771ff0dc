/*
 * Asserts what LibraryExample only prints, with each test on fresh fields. The channel test can
 * read received as soon as send returns, because the stub channel replies synchronously. The
 * forwarder and dispatcher tests must idle the main looper before their tasks run. The remaining
 * tests pin down which List class toList returns for 0, 1 and 3 elements, that a OnceSequence
 * hands out one iterator only, and what the key managers hold.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import collections.EmptyList;

import core.Outcome;

import dispatch.MessageDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import keys.BasicKeyManager;
import keys.KeyManager;
import keys.SingletonKeyManager;

import messaging.DartMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import registry.ApiRegistrar;

import results.ResultForwarder;

import sequence.OnceSequence;
import sequence.SequencesKt;
import sequence.SourceSequence;

import service.LocationHandler;

import webview.ApiError;
import webview.ClientApi;
import webview.ReplyHandler;
import webview.ResultWrapper;
import webview.WebViewClientProxy;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts with its own
     * messenger, registrar and empty received list.
     */
    final DartMessenger dart = new DartMessenger();
    final ApiRegistrar registrar = new ApiRegistrar(dart);
    final List<Object> received = new ArrayList<>();

    /**
     * Under Robolectric, work posted to the main looper stays queued until this runs it, so call
     * it before asserting on main-thread delivery.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clientEventReachesDartSideOnlyForHeldClient() {
        dart.setHandler(LibraryExample.CHANNEL + "onFormResubmission", message -> {
            received.add(registrar.codec().decode(message));
            return registrar.codec().encode(Collections.emptyList());
        });
        WebViewClientProxy client = new WebViewClientProxy(new ClientApi(registrar));
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        // Only this client, as 1, is held; the single-element expectation shows the unregistered
        // proxy below never reaches the handler.
        registrar.instanceManager.addDartCreatedInstance(client, 1);
        registrar.instanceManager.addDartCreatedInstance(view, 2);
        client.onFormResubmission(view, Message.obtain(), Message.obtain());
        new WebViewClientProxy(new ClientApi(registrar)).onFormResubmission(view, Message.obtain(), Message.obtain());
        idle();
        // One message is expected: the identifiers 1 and 2 of client and view, followed by 65536
        // and 65537.
        assertEquals(Collections.singletonList(Arrays.asList(1, 2, 65536, 65537)), received);
    }

    @Test
    public void errorReplyAndNoHandlerFailTheCallback() {
        // This reply becomes an Outcome whose value is an ApiError carrying the first element,
        // bad-arg, as its code.
        dart.setHandler("answers", message -> registrar.codec().encode(Arrays.asList("bad-arg", "Bad argument", null)));
        for (String channel : Arrays.asList("answers", "nobody")) {
            // The stub channel calls the reply handler before send returns, so index 0 belongs to
            // answers and index 1 to nobody.
            new channels.MessageChannel(dart, channel, registrar.codec(), null).send(Collections.emptyList(), new ReplyHandler(0, received::add));
        }
        assertEquals("bad-arg", ((ApiError) ((Outcome) received.get(0)).value).code);
        // Nobody has no handler, so the messenger answers null, and ReplyHandler reports that as
        // channel-error.
        assertEquals("channel-error", ((ApiError) ((Outcome) received.get(1)).value).code);
    }

    @Test
    public void forwarderAndDispatcherDeliverOnMainThread() {
        ResultForwarder receiver = new ResultForwarder(null) {
            @Override
            public void deliver(String id, String handleName, Object arg) {
                received.add(id + handleName + arg);
            }
        };
        new ResultForwarder(receiver).deliver("7", "onResult", "x");
        new MessageDispatcher((code, payload) -> received.add(code + ":" + payload)).dispatch(3, "ready");
        // Both calls were posted to the main looper, so neither target has run yet.
        assertTrue(received.isEmpty());
        idle();
        assertEquals(Arrays.asList("7onResultx", "3:ready"), received);
    }

    @Test
    public void outcomeValueIsHandedOnWrapped() {
        new LocationHandler(1, (function.UnaryFunction) received::add).invoke(new Outcome("done"));
        // The function gets the Outcome's value wrapped in a ResultWrapper, not the Outcome
        // itself.
        assertEquals("done", ((ResultWrapper) received.get(0)).value);
    }

    @Test
    public void toListPicksListByCount() {
        // An empty sequence gives the shared EmptyList.INSTANCE rather than a new list.
        assertSame(EmptyList.INSTANCE, SequencesKt.toList(new SourceSequence(Collections.emptyIterator())));
        assertEquals(Collections.singletonList("a").getClass(), SequencesKt.toList(new SourceSequence(Arrays.asList("a").iterator())).getClass());
        List three = SequencesKt.toList(new SourceSequence(Arrays.asList("a", "b", "c").iterator()));
        assertEquals(Arrays.asList("a", "b", "c"), three);
        assertEquals(ArrayList.class, three.getClass());
    }

    @Test(expected = IllegalStateException.class)
    public void onceSequenceRefusesSecondIterator() {
        OnceSequence once = new OnceSequence(new SourceSequence(Arrays.asList(1).iterator()));
        assertEquals(1, once.iterator().next());
        once.iterator();
    }

    @Test
    public void keyManagersHoldConfigAndEmptyOptions() {
        assertSame(Collections.EMPTY_MAP, SingletonKeyManager.INSTANCE.getOptions());
        // Map equality only checks that config is an empty map, whatever its class.
        assertEquals(new java.util.LinkedHashMap(), SingletonKeyManager.INSTANCE.config);
        KeyManager withClass = new KeyManager(String.class) { };
        assertSame(String.class, withClass.config);
        assertSame(Collections.EMPTY_MAP, new BasicKeyManager().getOptions());
    }
}
