package com.aliyun.svideo.base.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.svideo.base.R;

/**
 * Cancelable dialog offering permanent or temporary account deletion, plus a help link opened in
 * another app.
 */
public class DeleteAccountDialog {

    private Dialog dialog;
    private LinearLayout delete_permanent;
    private LinearLayout delete_temp;
    private Context mContext;
    private TextView faq_link;

    /**
     * This method is used to close the dialog
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * This method is used to listner on delete permanent button
     *
     * @param onClickListener the onClickListener as interface
     */
    public void onPermanentDeleteButtonClick(View.OnClickListener onClickListener) {
        // delete_permanent is set only in showCustomDialog, so register listeners after the dialog
        // is shown.
        delete_permanent.setOnClickListener(onClickListener);
    }

    /**
     * This method is used to listner on delete temp button
     *
     * @param onClickListener the onClickListener as interface
     */
    public void onTempDeleteButtonClick(View.OnClickListener onClickListener) {
        delete_temp.setOnClickListener(onClickListener);
    }

    /**
     * This method is used to show the dialog
     *
     * @param context the context of activity
     */
    public void showCustomDialog(Context context) {
        dialog = new Dialog(context, R.style.AlertDialogCustomTrans);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.delete_account_layout);

        delete_permanent = dialog.findViewById(R.id.delete_permanent);
        delete_temp = dialog.findViewById(R.id.delete_temp);
        faq_link = dialog.findViewById(R.id.faq_link);
        // Kept so onFaqClick can start the view activity after this method returns.
        mContext = context;
        faq_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFaqClick();
            }
        });

        dialog.show();
    }


    public void onFaqClick()
    {
        // If startActivity throws, for example when no app handles ACTION_VIEW, the exception is
        // printed. The dialog then stays open, because dismiss comes after startActivity.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://videoapp.example/help.html"));
            mContext.startActivity(intent);
            dialog.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to open dialog
     *
     * @param context the context of activity
     */
    public void showDialog(Context context) {
        // mContext is updated even when the dialog is already showing, so later help link taps use
        // the newest context.
        mContext = context;
        if (dialog != null && dialog.isShowing()) {
        }
        else {
            showCustomDialog(context);
        }
    }
}
