// Stand-in for the engine SDK's row click listener, which is not served.
package engine.app.listener;

import android.view.View;

public interface RecyclerViewClickListener {
    void onViewClicked(View view, int position);
}
