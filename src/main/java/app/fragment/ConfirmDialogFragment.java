/*
 * Shows a titleless dialog from a layout in which a tap anywhere on the root view notifies the
 * listener and then closes the dialog. The listener lives only in a field set by the constructor
 * or newInstance, so it is not restored when the system recreates the fragment.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.aliyun.svideo.crop.R;

public class ConfirmDialogFragment  extends DialogFragment {
    public ConfirmListener listener;
    /**
     * Used by the fragment manager when it recreates the dialog; the listener is then null.
     */
    public ConfirmDialogFragment() {
    }

    public ConfirmDialogFragment(ConfirmListener listener) {
        this.listener = listener;
    }

    public static ConfirmDialogFragment newInstance(ConfirmListener listener) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment(listener);
        return fragment;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog and its view are created, for the no-title
        // style and theme to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_confirm_dialog, container, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A recreated instance has a null listener, so the tap then only dismisses.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
