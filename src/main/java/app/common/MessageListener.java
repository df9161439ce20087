/*
 * Single-method callback that passes one String message.
 */
package app.common;

public interface MessageListener {
    void onMessage(String message);
}
