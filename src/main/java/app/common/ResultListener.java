/*
 * Generic callback with three outcomes; ChatFragment's partner lookup acts only on onSuccess.
 */
package app.common;

import java.util.ArrayList;

/**
 * VideoApiHelper's answer to a request: onListLoaded gets parsed items, onSuccess the raw reply of a
 * successful call, onFailure an error message.
 */
public interface ResultListener<T> {
    void onListLoaded(ArrayList<T> list);

    void onFailure(String message);

    void onSuccess(String response);
}
