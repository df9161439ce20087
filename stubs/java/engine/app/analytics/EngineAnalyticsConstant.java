// Stand-in for the engine SDK's analytics constants, which are not served.
package engine.app.analytics;

public class EngineAnalyticsConstant {
    public static String fireBasePrefix = "FIREBASE";
}
