/*
 * Shows a bottom sheet with a range bar for choosing how many seconds to keep, from 0 up to the
 * total length, and hands the chosen end back to a listener. onCreateView reads the floor and the
 * length from the arguments. The range listener keeps the start at 0 and the end at or above the
 * floor while it tracks endTime. Tapping OK sends endTime in a Bundle and closes the sheet.
 */
package app.video.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appyvet.materialrangebar.RangeBar;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.pnd.adshandler.R;
import app.common.BundleListener;

public class TrimDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    public View rootView;
    public RangeBar rangeBar;
    public TextView durationText;
    /**
     * Sent back under "end_time"; it stays 3 until the range listener first runs.
     */
    public int endTime = 3;
    /**
     * Lowest end the bar accepts, taken from the incoming "end_time" argument; a missing key reads
     * as 0.
     */
    public int minTime = 0;
    public int totalTime = 0;
    public BundleListener listener;
    public Context context;

    public TrimDialogFragment() {
    }

    /**
     * With the no-argument constructor the listener stays null, so OK only dismisses the sheet.
     */
    public TrimDialogFragment(BundleListener bundleListener) {
        this.listener = bundleListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_button) {
            Bundle bundle = new Bundle();
            bundle.putInt("end_time", endTime);
            if (listener != null) {
                listener.onBundle(bundle);
            }
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ve_bsd_trim, container, false);
        context = getContext();
        Bundle bundle = getArguments();
        if (bundle != null) {
            minTime = bundle.getInt("end_time");
            totalTime = bundle.getInt("total_time");
        }
        rangeBar = rootView.findViewById(R.id.seek_bar_range);
        rangeBar.setOnlyOnDrag(true);
        rangeBar.setTickEnd(totalTime);
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {


                // The start stays at 0: a moved left pin is put back with the right pin kept, and
                // with minTime 5 a right pin dragged to 2 is set back to 5.
                if (leftPinIndex > 0) {
                    TrimDialogFragment.this.rangeBar.setRangePinsByValue(0.0F, rightPinIndex);
                } else {
                    if (rightPinIndex < minTime) {
                        TrimDialogFragment.this.rangeBar.setRangePinsByValue(0.0F, minTime);
                    }
                }
                // Pin indexes are shown and stored as whole seconds.
                durationText.setText(rightPinIndex + "s/" + totalTime + "s");
                endTime = rightPinIndex;
            }

            @Override
            public void onTouchStarted(RangeBar rangeBar) {
            }

            @Override
            public void onTouchEnded(RangeBar rangeBar) {

            }
        });

        durationText = rootView.findViewById(R.id.trim_duration_text);
        rootView.findViewById(R.id.ok_button).setOnClickListener(this);
        return rootView;
    }
}
