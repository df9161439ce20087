// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2), which is not served: the timeline
// type passed to onTimelineChanged.
package com.google.android.exoplayer2;

public abstract class Timeline {
    public static final Timeline EMPTY = new Timeline() {
    };
}
