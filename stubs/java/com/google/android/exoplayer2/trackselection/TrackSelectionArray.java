// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.trackselection), which is not served:
// the selections passed to onTracksChanged (none in the stand-in).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
