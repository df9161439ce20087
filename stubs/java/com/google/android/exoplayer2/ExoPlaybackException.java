// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2), which is not served: the error type
// of onPlayerError (the stand-in player never fails).
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
