package app.profile;

/**
 * Four callbacks, each receiving an int type chosen by the caller.
 */
public interface ActionListener {
    void onFirstAction(int type);
    void onSecondAction(int type);
    void onThirdAction(int type);
    void onFourthAction(int type);
}
