/*
 * Exposes one shared instance, created at class load, whose config is an empty LinkedHashMap.
 */
package keys;

public final class SingletonKeyManager extends KeyManager {

    public static final SingletonKeyManager INSTANCE = new SingletonKeyManager();
}
