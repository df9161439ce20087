// Stand-in for the engine ads SDK's ad-cached listener, which is not served.
package engine.app.listener;

public interface OnCacheFullAdLoaded {
    void onCacheFullAd();
}
