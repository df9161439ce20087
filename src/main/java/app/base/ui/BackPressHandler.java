/*
 * Contract for back presses: return true when the press was consumed.
 */
package app.base.ui;

public interface BackPressHandler {
    boolean handleBack();
}
