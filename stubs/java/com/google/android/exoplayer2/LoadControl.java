// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2), which is not served: buffering
// policy type.
package com.google.android.exoplayer2;

public interface LoadControl {
}
