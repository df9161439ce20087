// Stand-in for materialrangebar's RangeBar, which is not served: a plain view that holds the pin indexes and reports changes (no drawing or dragging).
package com.appyvet.materialrangebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);

        void onTouchStarted(RangeBar rangeBar);

        void onTouchEnded(RangeBar rangeBar);
    }

    private OnRangeBarChangeListener listener;
    private boolean onlyOnDrag;
    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private int leftIndex = 0;
    private int rightIndex = 5;

    public RangeBar(Context context) {
        super(context);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnlyOnDrag(boolean onlyOnDrag) {
        this.onlyOnDrag = onlyOnDrag;
    }

    /**
     * The library throws IllegalArgumentException when the new end leaves fewer than two ticks,
     * but this stub accepts any end: an end at or below tickStart makes no error and puts both
     * pins at index 0.
     */
    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        leftIndex = 0;
        rightIndex = Math.max(0, (int) ((tickEnd - tickStart) / tickInterval));
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    // Moves both pins to the ticks nearest the values and reports the change; values off the bar throw, as in the library.
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        int last = (int) ((tickEnd - tickStart) / tickInterval);
        int left = Math.round((leftPinValue - tickStart) / tickInterval);
        int right = Math.round((rightPinValue - tickStart) / tickInterval);
        if (left < 0 || left > last || right < 0 || right > last) {
            throw new IllegalArgumentException("Pin value out of range: " + leftPinValue + ", " + rightPinValue);
        }
        leftIndex = left;
        rightIndex = right;
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, getPinValue(leftIndex), getPinValue(rightIndex));
        }
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    private String getPinValue(int index) {
        float value = tickStart + index * tickInterval;
        return value == Math.floor(value) ? String.valueOf((int) value) : String.valueOf(value);
    }
}
