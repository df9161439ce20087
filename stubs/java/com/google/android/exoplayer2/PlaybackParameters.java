// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2), which is not served: the type of
// onPlaybackParametersChanged (the stand-in player never changes speed or pitch).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
