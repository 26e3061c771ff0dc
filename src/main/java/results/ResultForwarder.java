/*
 * Posts each delivery to the main looper as a DispatchTask carrying this forwarder, the id, the
 * handle name and the argument, so the delegate is reached on the main thread.
 */
package results;

import android.os.Handler;
import android.os.Looper;

import service.DispatchTask;

/** Hands each result to its delegate on the main thread; the library's caller gives the delegate. */
public class ResultForwarder {
    public final Object delegate;

    public ResultForwarder(Object delegate) {
        this.delegate = delegate;
    }

    public void deliver(String id, String handleName, Object arg) {
        new Handler(Looper.getMainLooper()).post(new DispatchTask(this, id, handleName, arg));
    }
}
