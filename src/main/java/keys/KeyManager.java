package keys;

import com.google.crypto.tink.shaded.protobuf.a_2;
import com.google.crypto.tink.shaded.protobuf.g0_2;
import com.google.crypto.tink.shaded.protobuf.j_2;

import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class KeyManager {
    /**
     * Holds a Class or a LinkedHashMap, depending on which constructor ran. Both are Serializable.
     */
    public final Serializable config;

    public KeyManager(Class cls) {
        this.config = cls;
    }

    public a_2 prepareKey(a_2 key) {
        throw new UnsupportedOperationException();
    }

    public a_2 parseKey(j_2 bytes) throws g0_2 {
        throw new UnsupportedOperationException();
    }

    /**
     * Subclasses that do not override this get the immutable empty map.
     */
    public Map getOptions() {
        return Collections.EMPTY_MAP;
    }

    public void validateKey(a_2 key) throws InvalidAlgorithmParameterException {
        throw new UnsupportedOperationException();
    }

    public KeyManager() {
        this.config = new LinkedHashMap();
    }
}
