// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.trackselection), which is not served:
// base type that ExoPlayerFactory takes.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
