/*
 * Single-method callback used by HttpClient and VideoUploader to return reply text.
 */
package app.common;

/**
 * Receives the body of an HttpClient reply on the main thread.
 */
public interface StringCallback {
    void accept(String response);
}
