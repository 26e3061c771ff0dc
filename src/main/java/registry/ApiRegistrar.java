/*
 * Shares one InstanceManager and a Messenger among API objects, and makes a MessageCodec between
 * messages and UTF-8 JSON text. encode wraps the message in a one-element JSON array through
 * write, which turns anything other than plain values and lists into an identifier from the shared
 * manager. decode parses that array and hands element 0 to read; a null buffer decodes to null.
 */
package registry;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import messaging.MessageCodec;
import messaging.Messenger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import webview.InstanceManager;

/** Holds what the plug-in's APIs share: the instance manager, the messenger and the codec. */
public final class ApiRegistrar {
    /**
     * Created together with the registrar, so every codec it makes numbers instances from the same
     * map.
     */
    public final InstanceManager instanceManager = new InstanceManager();
    public final Messenger messenger;

    public ApiRegistrar(Messenger messenger) {
        this.messenger = messenger;
    }

    /**
     * JSON text: an instance is written as its identifier; null, strings, numbers, booleans and
     * lists as they are.
     */
    public final MessageCodec codec() {
        return new MessageCodec() {
            @Override
            public ByteBuffer encode(Object message) {
                // Example: a list of "a" and 7 becomes the bytes of [["a",7]]; an unknown object
                // becomes [65536] if it is the first identifier handed out.
                return ByteBuffer.wrap(new JSONArray().put(write(message)).toString().getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public Object decode(ByteBuffer message) {
                if (message == null) {
                    return null;
                }
                byte[] bytes = new byte[message.remaining()];
                // duplicate has its own position, so reading the bytes leaves the caller's buffer
                // where it was.
                message.duplicate().get(bytes);
                try {
                    return read(new JSONArray(new String(bytes, StandardCharsets.UTF_8)).get(0));
                } catch (JSONException e) {
                    // Text that isn't a JSON array, or an empty array, fails here and surfaces as
                    // IllegalArgumentException.
                    throw new IllegalArgumentException(e);
                }
            }
        };
    }

    private Object write(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List) value) {
                array.put(write(item));
            }
            return array;
        }
        // Every other object, maps included, becomes a long identifier; an instance already held
        // keeps the one it has.
        return instanceManager.identifierFor(value);
    }

    private static Object read(Object value) {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                list.add(read(array.opt(i)));
            }
            return list;
        }
        // Identifiers are not turned back into instances here: they come back as plain numbers,
        // and JSON objects come back unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
