package channels;

import messaging.MessageCodec;
import messaging.Messenger;

/** Stand-in for the Flutter embedding's BasicMessageChannel. */
public final class MessageChannel {
    public interface Reply {
        void reply(Object reply);
    }

    private final Messenger messenger;
    private final String name;
    private final MessageCodec codec;

    public MessageChannel(Messenger messenger, String name, MessageCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Encodes the message, sends it and gives the decoded reply (null for none) to the callback. */
    public void send(Object message, Reply callback) {
        // The reply reaches the callback before send returns, and taskQueue is ignored; Flutter's
        // channel replies asynchronously.
        callback.reply(codec.decode(messenger.send(name, codec.encode(message))));
    }
}
