/*
 * Static helpers that hide the soft keyboard through VideoApiHelper or show it on a given view.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.common.VideoApiHelper;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        VideoApiHelper.hideKeyboard(activity);
    }

    /**
     * Focuses the view and asks for the soft keyboard on it.
     */
    public static void showKeyboard(Context context, View view) {
        // Focus comes first because the input method shows the keyboard only for the view that
        // holds focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
