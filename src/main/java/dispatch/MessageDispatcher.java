/*
 * Posts each code and payload to the main looper as an UploadResponseHandler built from the code,
 * the number 1, this dispatcher and the payload. The handling therefore runs on the main thread,
 * whichever thread calls dispatch.
 */
package dispatch;

import android.os.Handler;
import android.os.Looper;

import listeners.MessageListener;

import service.UploadResponseHandler;

/** Hands each message to its listener on the main thread. */
public final class MessageDispatcher {
    public final MessageListener listener;

    public MessageDispatcher(MessageListener listener) {
        this.listener = listener;
    }

    public final void dispatch(int code, Object payload) {
        new Handler(Looper.getMainLooper()).post(new UploadResponseHandler(code, 1, this, payload));
    }
}
