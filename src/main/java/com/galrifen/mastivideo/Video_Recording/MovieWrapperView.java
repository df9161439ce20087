/*
 * A FrameLayout that runs the default FrameLayout measure pass and then sets the same measured
 * width and height that pass produced, so it sizes exactly like a plain FrameLayout.
 */
package com.galrifen.mastivideo.Video_Recording;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MovieWrapperView extends FrameLayout {
    public MovieWrapperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }
    }
