// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.trackselection), which is not served:
// the default track selector (the stand-in player has no tracks to select).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
}
