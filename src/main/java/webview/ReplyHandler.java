/*
 * Turns each raw reply into an Outcome and passes it to the stored callback, once per reply; reply
 * doesn't look at the kind number.
 */
package webview;

import channels.MessageChannel;

import core.NoValue;
import core.Outcome;

import function.UnaryFunction;

import java.util.List;

/**
 * Takes the Dart side's reply to a call: [code, message, details] is an error, another list is
 * success, and anything else means no handler answered on the channel.
 */
public final class ReplyHandler implements MessageChannel.Reply {
    public final int kind;
    public final UnaryFunction callback;

    public ReplyHandler(int kind, UnaryFunction callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void reply(Object reply) {
        Object value;
        if (!(reply instanceof List)) {
            value = new ApiError("channel-error", "Unable to establish connection on channel.", "");
        } else if (((List) reply).size() > 1) {
            List error = (List) reply;
            value = new ApiError((String) error.get(0), (String) error.get(1), error.get(2));
        } else {
            value = NoValue.INSTANCE;
        }
        // A failure reaches the callback as the ApiError value inside the Outcome, not as a thrown
        // exception.
        callback.invoke(new Outcome(value));
    }
}
