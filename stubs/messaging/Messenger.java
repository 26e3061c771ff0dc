package messaging;

import java.nio.ByteBuffer;

/** Stand-in for the Flutter embedding's BinaryMessenger: sends a message on a named channel and hands back the reply. */
public interface Messenger {
    /** Returns the reply, or null when nothing answers on the channel. */
    ByteBuffer send(String channel, ByteBuffer message);
}
