/*
 * Checks under Robolectric that TrimDialogFragment reports the end time picked on its range bar.
 * The sheet is shown over a bare AppCompatActivity, with the end and total times in its arguments.
 * It reports through the listener passed to its constructor, which here collects each result
 * bundle into a list.
 */
package app.video.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The trim sheet returns the end time the user picks. */
@RunWith(RobolectricTestRunner.class)
public class TrimJobsTest {

    @Test
    public void trimSheetReturnsThePickedEndTime() {
        // The sheet has no caller in the app: it is shown over a plain screen with the arguments it reads.
        List<Bundle> result = new ArrayList<>();
        TrimDialogFragment trim = new TrimDialogFragment(result::add);
        Bundle args = new Bundle();
        args.putInt("end_time", 3);
        args.putInt("total_time", 15);
        trim.setArguments(args);
        trim.show(Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager(), "trim");
        // Idling the main looper lets the show transaction commit, so the sheet's views exist
        // before the range bar is moved.
        shadowOf(Looper.getMainLooper()).idle();

        trim.rangeBar.setRangePinsByValue(0, 10); // the user drags the right pin to 10 s
        assertEquals("10s/15s", trim.durationText.getText().toString());
        trim.getView().findViewById(app.pnd.adshandler.R.id.ok_button).performClick();
        assertEquals(10, result.get(0).getInt("end_time"));
    }
}
