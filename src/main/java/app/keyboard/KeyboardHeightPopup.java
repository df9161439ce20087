/*
 * Measures the soft keyboard height with an invisible, zero-width, full-height popup whose window
 * resizes when the keyboard appears. Each global layout of its content view calls
 * updateKeyboardHeight, which subtracts the bottom of the visible frame from the display height
 * and forwards the result, with the orientation, to the listener set through setKeyboardListener.
 * showPopup works only once the activity's content view has a window token, and
 * clearListenerAndDismiss stops callbacks before closing the popup.
 */
package app.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.aliyun.svideo.base.R;

public class KeyboardHeightPopup extends PopupWindow {
    public Activity activity;// Parent Activity

    public int portraitKeyboardHeight;// Portrait Keyboard Height
    public int landscapeKeyboardHeight;// Landscape Keyboard Height
    public View contentView,anchorView;
    public KeyboardHeightListener keyboardListener;

    public KeyboardHeightPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        // Creates a view and set it as PopupWindow's content
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_window, null, false);
        setContentView(contentView);

        // ADJUST_RESIZE makes the popup's window shrink when the keyboard shows, so its visible
        // frame reveals how much space the keyboard takes.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        anchorView = activity.findViewById(android.R.id.content);

        // Zero width, full height
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Attach Layout Change Listener that will monitor Keyboard height changes
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (contentView != null)
                    updateKeyboardHeight();
            }
        });
    }

    public void clearListenerAndDismiss() {
        keyboardListener = null;
        dismiss();
    }

    /**
     * Call this function to show PopupWindow, if it's not already shown.
     */
    public void showPopup() {
        // Without a window token the anchor is not attached yet, so the call silently does nothing
        // and must be repeated later.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            // Show keyboard popup
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(anchorView, 0, 0, 0);
        }
    }

    // Get Device Orientation
    public final int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    public final void updateKeyboardHeight() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // Record keyboard height
        int orientation = getOrientation();
        // For example, a 2000-pixel display with the visible frame ending at 1200 gives a keyboard
        // height of 800; a hidden keyboard gives 0.
        int keyboardHeight = screenSize.y - rect.bottom;

        // A zero height is reported without overwriting the stored values, so the last non-zero
        // height per orientation is kept.
        if (keyboardHeight == 0) {
            notifyKeyboardListener(keyboardHeight, orientation);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.portraitKeyboardHeight = keyboardHeight;
                notifyKeyboardListener(keyboardHeight, orientation);
            } else {
                this.landscapeKeyboardHeight = keyboardHeight;
                notifyKeyboardListener(keyboardHeight, orientation);
            }
        }
    }

    public final void notifyKeyboardListener(int keyboardHeight, int orientation) {
        // With no listener set, or after clearListenerAndDismiss, measurements are dropped.
        if (this.keyboardListener != null)
            this.keyboardListener.onKeyboardHeightChanged(keyboardHeight, orientation);
    }

    public void setKeyboardListener(KeyboardHeightListener listener) {
        this.keyboardListener = listener;
    }
}
