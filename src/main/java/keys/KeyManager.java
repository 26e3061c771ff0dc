/*
 * Base key manager whose key operations all throw UnsupportedOperationException unless a subclass
 * overrides them, while getOptions returns an empty map. The config field is fixed at
 * construction: a Class from the one-argument constructor, or a new LinkedHashMap from the
 * no-argument one.
 */
package keys;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.MessageLite;

import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class KeyManager {
    /**
     * Holds a Class or a LinkedHashMap depending on which constructor ran, so readers must check
     * its runtime type.
     */
    public final Serializable config;

    public KeyManager(Class cls) {
        this.config = cls;
    }

    public MessageLite prepareKey(MessageLite key) {
        throw new UnsupportedOperationException();
    }

    public MessageLite parseKey(ByteString bytes) throws InvalidProtocolBufferException {
        throw new UnsupportedOperationException();
    }

    public Map getOptions() {
        return Collections.EMPTY_MAP;
    }

    public void validateKey(MessageLite key) throws InvalidAlgorithmParameterException {
        throw new UnsupportedOperationException();
    }

    public KeyManager() {
        this.config = new LinkedHashMap();
    }
}
