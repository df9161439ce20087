// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2), which is not served: the default
// buffering policy (the stand-in player buffers nothing, so the durations are not kept).
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {

    public static final class Builder {

        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
            // Ignores the durations, which the library checks and keeps.
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl();
        }
    }
}
