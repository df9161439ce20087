// Stand-in for PRDownloader (com.downloader), which is not served: why a download failed.
package com.downloader;

/**
 * Only the server and connection flags are kept, fixed at construction.
 */
public class Error {
    private final boolean serverError;
    private final boolean connectionError;

    public Error(boolean serverError, boolean connectionError) {
        this.serverError = serverError;
        this.connectionError = connectionError;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    @Override
    public String toString() {
        return "Error{serverError=" + serverError + ", connectionError=" + connectionError + "}";
    }
}
