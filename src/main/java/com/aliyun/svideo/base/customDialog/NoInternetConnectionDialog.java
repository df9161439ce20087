package com.aliyun.svideo.base.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.aliyun.svideo.base.R;

/**
 * Non-cancelable dialog with retry and go back buttons. Each call to showNoInternetDialog builds a
 * new dialog.
 */
public class NoInternetConnectionDialog {

    // Interface for communication with the activity
    public interface onRetryClickListener {
        void onRetryClick();
    }

    private Dialog dialog;
    private onRetryClickListener retryClickListener;

    public void setRetryClickListener(onRetryClickListener listener) {
        this.retryClickListener = listener;
    }


    /*This method is used to show no internet connection dialog box*/
    public void showNoInternetDialog(Context context) {
        // The buttons close the dialog they belong to, even after a later call shows another.
        Dialog dialog = this.dialog = new Dialog(context, R.style.AlertDialogCustomTrans);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_no_internet);

        View btnRetry = dialog.findViewById(R.id.btn_retry);
        // Dismisses before calling back, so the retry handler may show this dialog again. The
        // listener is optional.
        btnRetry.setOnClickListener(v -> {
            dialog.dismiss();
            if (retryClickListener != null) {
                retryClickListener.onRetryClick();
            }
        });

        View btnGoBack = dialog.findViewById(R.id.Goback);
        // Go back only closes the dialog and sends no callback.
        btnGoBack.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

}
