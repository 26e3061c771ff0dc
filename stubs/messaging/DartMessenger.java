package messaging;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's messenger: gives each message to the handler set for its
 * channel (the Dart side) and hands its answer back; answers nothing where no handler is set.
 */
public final class DartMessenger implements Messenger {
    public interface Handler {
        ByteBuffer onMessage(ByteBuffer message);
    }

    private final Map<String, Handler> handlers = new HashMap<>();

    public void setHandler(String channel, Handler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public ByteBuffer send(String channel, ByteBuffer message) {
        Handler handler = handlers.get(channel);
        // The reply is returned synchronously; Flutter's messenger delivers replies asynchronously
        // through a callback.
        return handler == null ? null : handler.onMessage(message);
    }
}
