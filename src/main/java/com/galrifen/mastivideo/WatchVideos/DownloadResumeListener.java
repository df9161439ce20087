package com.galrifen.mastivideo.WatchVideos;

import d.l.f_2;

public class DownloadResumeListener implements f_2 {
    public final DownloadResponseHandler responseHandler;

    public DownloadResumeListener(DownloadResponseHandler downloadResponseHandler) {
        this.responseHandler = downloadResponseHandler;
    }

    /**
     * Download callback that does nothing; only the handler reference is kept.
     */
    @Override
    public void a() {
    }


}
