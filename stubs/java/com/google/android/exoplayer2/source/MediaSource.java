// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.source), which is not served: what
// SimpleExoPlayer.prepare takes.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
