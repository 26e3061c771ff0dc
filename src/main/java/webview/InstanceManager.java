/*
 * Maps instances to long identifiers by object identity, so two equal but distinct objects get
 * separate numbers. Every method locks the manager, so callers on several threads share one
 * consistent map.
 */
package webview;

import java.util.IdentityHashMap;
import java.util.Map;

/** Pairs the plug-in's instances with the identifiers the Dart side knows them by. */
public final class InstanceManager {
    private final Map<Object, Long> identifiers = new IdentityHashMap<>();
    /**
     * Identifiers handed out here count up from 65536: the first unknown instance gets 65536, the
     * next 65537.
     */
    private long nextIdentifier = 65536;

    /** Holds an instance the Dart side created, under the identifier it gave. */
    public final synchronized void addDartCreatedInstance(Object instance, long identifier) {
        identifiers.put(instance, identifier);
    }

    public final synchronized boolean containsInstance(Object instance) {
        return identifiers.containsKey(instance);
    }

    /** The instance's identifier; an instance not held yet gets a new one. */
    public final synchronized long identifierFor(Object instance) {
        Long identifier = identifiers.get(instance);
        if (identifier == null) {
            identifier = nextIdentifier++;
            identifiers.put(instance, identifier);
        }
        return identifier;
    }
}
