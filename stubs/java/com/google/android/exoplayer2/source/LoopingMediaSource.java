// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.source), which is not served: repeats
// the wrapped source.
package com.google.android.exoplayer2.source;

public final class LoopingMediaSource implements MediaSource {
    private final MediaSource childSource;

    /**
     * Only wraps the child; nothing repeats.
     */
    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public String toString() {
        return "LoopingMediaSource{" + childSource + "}";
    }
}
