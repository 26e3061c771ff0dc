package messaging;

import java.nio.ByteBuffer;

/** Stand-in for the Flutter embedding's MessageCodec. */
public interface MessageCodec {
    /**
     * Untyped, unlike Flutter's generic MessageCodec with encodeMessage and decodeMessage.
     */
    ByteBuffer encode(Object message);

    Object decode(ByteBuffer message);
}
