// Stand-in for the engine SDK's app config holder, which is not served: the launch full-screen ad type is "Launch".
package core.common.util.config;

public class AppConfigHolder {

    private static AppConfigHolder instance;
    private final BuildConfigValues buildConfigValues = new BuildConfigValues();

    public static synchronized AppConfigHolder getInstance() {
        if (instance == null) {
            instance = new AppConfigHolder();
        }
        return instance;
    }

    public BuildConfigValues getBuildCongigValues() {
        return buildConfigValues;
    }

    public static class BuildConfigValues {
        public String getLaunch_full_ads_type() {
            return "Launch";
        }
    }
}
