/*
 * Draws a horizontal bar whose fill grows from the left edge over a set duration, with optional
 * vertical dividers at positions marked while it runs. startProgress creates a ProgressTimer whose
 * ticks call updateProgress, which reports elapsed time to the listener, converts it to a width
 * proportional to barWidth and redraws; onDraw paints that width and one divider per recorded
 * segment. The view's width is only known after the first layout pass, so init registers a
 * one-shot layout listener that stores it and builds the gradient shader if colors were already
 * set. A listener must be set before the timer starts ticking, since updateProgress calls it on
 * every tick.
 */
package com.galrifen.mastivideo.SegmentProgress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import app.ui.progress.ProgressListener;
import app.core.base.progress.ProgressTimer;

import java.util.ArrayList;
import java.util.List;

public class SegmentedProgressBar extends View {

    public Paint progressPaint;
    public ProgressListener progressListener;
    public Paint dividerPaint  = new Paint();
    /**
     * Current fill width in pixels, recomputed on each progress update.
     */
    public float progressWidth = 0;
    /**
     * View width in pixels, 0 until the first layout pass completes.
     */
    public int barWidth;
    public int[] gradientColors = new int[0];
    public int segmentCount = 0;
    public float dividerWidth = 1;
    /**
     * Fill width at the last accepted addSegment call, used to reject a second divider at the same
     * spot.
     */
    public float lastSegmentEnd = 0;
    public boolean dividerEnabled;
    public ProgressTimer timer;
    /**
     * Divider x positions in pixels, in the order they were added; its size matches segmentCount.
     */
    public List<Float> segmentPositions;
    /**
     * Total run time of the current timer, used both to turn remaining time into elapsed time and
     * as the denominator of the fill width.
     */
    public long duration;
    public float cornerRadius;

    public SegmentedProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public void setProgressListener(ProgressListener progressListener){
        this.progressListener =progressListener;
    }


    /**
     * Records the current fill width as a divider position. A repeat call without progress moving
     * is ignored, and so is a call before any progress, since both width and last end start at 0.
     */
    public void addSegment() {

        if (lastSegmentEnd != progressWidth) {

            lastSegmentEnd = progressWidth;
            segmentCount++;
            segmentPositions.add(progressWidth);

            invalidate();
        }
    }

    public void startProgress(long duration){

        // A negative duration is ignored and leaves any running timer untouched.
        if(duration<0){
            return;
        }

        this.duration =duration;

        // A previous timer stops here, so only the new one updates progress and pause/resume.
        if (timer != null) {
            timer.pause();
        }

        // ticks every 16 ms
        timer = new ProgressTimer(duration, 16, false) {

            @Override
            public void onTick(long timeRemaining) {

                // The timer counts down, so elapsed time is duration minus remaining; for example,
                // duration 5000 with 3000 remaining gives position 2000.
                long currentPosition = SegmentedProgressBar.this.duration - timeRemaining;
                updateProgress(currentPosition);
            }

            @Override
            public void onFinish() {
                // Sets the final position to the full duration so the fill reaches barWidth even
                // if the last tick stopped short.
                updateProgress(SegmentedProgressBar.this.duration);
            }
        }.start();
    }

    public final void init() {
        progressPaint = new Paint();
        segmentPositions = new ArrayList<>();
        cornerRadius = 0;

        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();

        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Removing the listener first makes it run once, so later layout changes don't
                    // update barWidth or the gradient.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    barWidth = getWidth();

                    // Covers colors given to setShader before layout, when barWidth was still 0
                    // and setShader stored them without building a shader.
                    if (gradientColors.length > 0) {
                        // The gradient runs from the top-left to the bottom-right corner, mirrored
                        // beyond it; null positions spread the colors evenly.
                        Shader gradient = new LinearGradient(
                                0,
                                0,
                                barWidth,
                                getHeight(),
                                gradientColors,
                                null,
                                Shader.TileMode.MIRROR);

                        progressPaint.setShader(gradient);
                    }
                }
            });
        }
    }

    public void pauseProgress(){

        if(timer ==null ){
            return;
        }

        timer.pause();
    }

    public void resumeProgress(){

        if(timer ==null ){
            return;
        }

        timer.resume();
    }


    public void updateProgress(long currentPosition){
        progressListener.onProgress(currentPosition);
        // The float cast makes the product and the division floating point, so the fraction isn't
        // truncated; barWidth 600, position 2000 and duration 5000 give 240 px.
        progressWidth = (float) barWidth * currentPosition/duration;

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The fill spans the full height from the left edge to progressWidth; with a shader set,
        // the gradient paints it instead of the plain progress color.
        canvas.drawRoundRect(
                new RectF(0,0,progressWidth,getHeight()),
                cornerRadius,
                cornerRadius,
                progressPaint);

        if (segmentCount > 0 && dividerEnabled) {

            for (int i = 0; i < segmentCount; i++) {
                float position = segmentPositions.get(i);

                // Each divider is a strip dividerWidth wide starting at its recorded x, drawn over
                // the fill.
                canvas.drawRect(
                        position,
                        0,
                        position + dividerWidth,
                        getHeight(),
                        dividerPaint);
            }
        }
    }

    public void setCornerRadius(float radius) {
        // No redraw is requested here, so the radius shows on the next draw.
        this.cornerRadius = radius;
    }

    public void setDividerColor(int dividerColor) {
        dividerPaint.setColor(dividerColor);
    }

    public void setDividerEnabled(boolean dividerEnabled) {
        this.dividerEnabled = dividerEnabled;
    }

    public void setDividerWidth(float dividerWidth) {

        // Negative widths are ignored; zero is accepted and makes dividers invisible.
        if(dividerWidth<0){
            return;
        }
        this.dividerWidth = dividerWidth;
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
    }

    public void setShader(int[] colors) {
        gradientColors = colors;
        // Before layout barWidth is 0, so only the colors are stored and the layout listener in
        // init builds the shader later.
        if (barWidth > 0) {

            Shader gradient = new LinearGradient(
                    0, 0,
                    barWidth,
                    getHeight(),
                    colors,
                    null,
                    Shader.TileMode.MIRROR);

            progressPaint.setShader(gradient);
        }
    }

}
