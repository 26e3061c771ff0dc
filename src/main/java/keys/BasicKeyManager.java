/*
 * Concrete key manager with no additions; its implicit constructor gives config a fresh
 * LinkedHashMap.
 */
package keys;

public final class BasicKeyManager extends KeyManager {
}
