/*
 * Callback for keyboard height in pixels, with the configuration orientation.
 */
package app.keyboard;

public interface KeyboardHeightListener {
    void onKeyboardHeightChanged(int height, int orientation);
}
