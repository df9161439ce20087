// Stand-in for the engine SDK's DataHubConstant, which is not served: the notification channel is named after the app.
package engine.app.server.v2;

import android.content.Context;

public class DataHubConstant {

    private final Context context;

    public DataHubConstant(Context context) {
        this.context = context;
    }

    public String notificationChannelName() {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
