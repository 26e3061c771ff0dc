/*
 * Receives a message as an integer code with a payload of any type.
 */
package listeners;

public interface MessageListener {
    void onMessage(int code, Object payload);
}
