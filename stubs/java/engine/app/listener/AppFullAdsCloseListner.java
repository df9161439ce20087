// Stand-in for the engine ads SDK's full-screen ad close listener, which is not served.
package engine.app.listener;

public interface AppFullAdsCloseListner {
    void onFullAdClosed();
}
