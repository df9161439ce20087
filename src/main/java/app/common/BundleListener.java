/*
 * Callback receiving a Bundle; ChatFragment sends an empty one when destroyed.
 */
package app.common;

import android.os.Bundle;

public interface BundleListener {
    void onBundle(Bundle bundle);
}
