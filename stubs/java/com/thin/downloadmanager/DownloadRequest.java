// Stand-in for ThinDownloadManager (com.thin.downloadmanager), which is not served: one download
// (source URI, headers, destination, listener) for ThinDownloadManager.add.
package com.thin.downloadmanager;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRequest {

    public enum Priority {
        LOW,
        NORMAL,
        HIGH
    }

    final Uri uri;
    final Map<String, String> headers = new LinkedHashMap<>();
    RetryPolicy retryPolicy;
    Uri destinationUri;
    /**
     * ThinDownloadManager here ignores this value and runs requests in the order they were added;
     * the real queue takes higher priority first.
     */
    Priority priority = Priority.NORMAL;
    Object downloadContext;
    DownloadStatusListenerV1 statusListener;

    public DownloadRequest(Uri uri) {
        // No scheme check is made here; the real constructor rejects null and URIs that are not
        // HTTP or HTTPS.
        this.uri = uri;
    }

    public DownloadRequest addCustomHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setDownloadContext(Object downloadContext) {
        this.downloadContext = downloadContext;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        this.statusListener = statusListener;
        return this;
    }
}
