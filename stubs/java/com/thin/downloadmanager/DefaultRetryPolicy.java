// Stand-in for ThinDownloadManager (com.thin.downloadmanager), which is not served: the library's
// defaults, a 5 s timeout and one retry.
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {

    @Override
    public int getCurrentTimeout() {
        return 5000;
    }

    @Override
    public int getMaxRetries() {
        return 1;
    }
}
