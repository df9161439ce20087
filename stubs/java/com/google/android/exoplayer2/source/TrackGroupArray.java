// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.source), which is not served: the
// track groups passed to onTracksChanged (none in the stand-in).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();
}
