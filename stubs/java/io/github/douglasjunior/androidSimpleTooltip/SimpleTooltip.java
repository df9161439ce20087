// Stand-in for android-simple-tooltip's SimpleTooltip, which is not served: the content layout in a PopupWindow above or below the anchor, no arrow or animation.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class SimpleTooltip {

    private final PopupWindow popupWindow;
    private final View anchorView;
    private final View contentView;
    private final int gravity;
    private boolean showing;

    private SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        gravity = builder.gravity;
        contentView = builder.contentView != null ? builder.contentView : new View(builder.context);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(builder.focusable);
        popupWindow.setOutsideTouchable(builder.dismissOnOutsideTouch);
        popupWindow.setOnDismissListener(() -> showing = false);
        if (builder.dismissOnInsideTouch) {
            contentView.setOnClickListener(v -> dismiss());
        }
    }

    public void show() {
        showing = true;
        anchorView.post(() -> {
            if (!showing || anchorView.getWindowToken() == null) {
                return;
            }
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Only Gravity.TOP is honoured, by lifting the popup by the anchor's height plus its
            // own; every other gravity puts it below the anchor, including START, END and CENTER,
            // which the library places beside or over the anchor.
            int yOff = gravity == Gravity.TOP ? -(anchorView.getHeight() + contentView.getMeasuredHeight()) : 0;
            popupWindow.showAsDropDown(anchorView, 0, yOff);
        });
    }

    public void dismiss() {
        showing = false;
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * This is true from show() on, even before the posted call runs or when the anchor has no
     * window and nothing ever appears; the library instead reports whether its popup window is
     * showing.
     */
    public boolean isShowing() {
        return showing;
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private View contentView;
        private int gravity = Gravity.BOTTOM;
        private boolean dismissOnInsideTouch = true;
        private boolean dismissOnOutsideTouch = true;
        private boolean focusable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        // The stand-in blocks nothing behind the tooltip.
        public Builder modal(boolean modal) {
            return this;
        }

        public Builder showArrow(boolean showArrow) {
            return this;
        }

        public Builder animated(boolean animated) {
            return this;
        }

        public Builder animationDuration(long animationDuration) {
            return this;
        }

        public Builder animationPadding(float animationPadding) {
            return this;
        }

        public Builder contentView(int layoutId) {
            this.contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
            return this;
        }

        public Builder focusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public SimpleTooltip build() {
            if (context == null) {
                throw new IllegalArgumentException("Context not specified.");
            }
            if (anchorView == null) {
                throw new IllegalArgumentException("Anchor view not specified.");
            }
            return new SimpleTooltip(this);
        }
    }
}
