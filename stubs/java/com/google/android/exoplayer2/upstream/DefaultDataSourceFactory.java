// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.upstream), which is not served: the
// default data source factory (the stand-in player reads no data).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    /**
     * Both arguments ignored.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
