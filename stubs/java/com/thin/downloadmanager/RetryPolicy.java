// Stand-in for ThinDownloadManager (com.thin.downloadmanager), which is not served: timeout and
// retry count of a request.
package com.thin.downloadmanager;

public interface RetryPolicy {
    int getCurrentTimeout();

    int getMaxRetries();
}
