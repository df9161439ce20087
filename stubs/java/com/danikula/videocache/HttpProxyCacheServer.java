// Stand-in for danikula AndroidVideoCache (com.danikula.videocache), which is not served: no local
// caching proxy runs, so getProxyUrl returns the original URL and players stream it directly.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
