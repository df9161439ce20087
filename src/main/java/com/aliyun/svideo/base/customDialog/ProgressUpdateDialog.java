package com.aliyun.svideo.base.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.svideo.base.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Non-cancelable progress dialog. Setters with a null check do nothing before showCustomDialog.
 * setProgress, setCancelButtonVisibility and the listener methods throw until then.
 */
public class ProgressUpdateDialog {

    private Dialog dialog;
    private SeekBar progressBar;
    private RelativeLayout layout_progressbar;
    private ImageView progress_ani;
    private TextView txtTitle;
    private TextView txtProgressPercent;
    private TextView txtProgressHeading;
    private TextView txt_file_progress;
    private TextView txtCancel;
    private TextView txt_homescreen;

    /**
     * This method is used to close the dialog
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * This method is used to set the progress bar
     *
     * @param progress You can set the progress bar in percentage
     */
    public void setProgress(int progress) {
        // The same value feeds the bar and the label. For example, 45 puts the bar at 45 and the
        // text at "45%". The label matches the bar only when the bar's max is 100.
        progressBar.setProgress(progress);
        txtProgressPercent.setText(String.valueOf(progress) + "%");
    }

    /**
     * This method is used to set the progress heading
     *
     * @param heading set the Dialog Progress Heading
     */
    public void setProgressHeading(String heading, int visibility) {
        // Ignored until the dialog views exist.
        if (txtProgressHeading != null) {
            txtProgressHeading.setText(heading);
            txtProgressHeading.setVisibility(visibility);
        }
    }

    /**
     * This method is used to set the progress bar layout visibility
     *
     * @param visibility You can set visibility
     */
    public void setProgressbarLayoutVisibility(int visibility) {
        if (layout_progressbar != null) {
            layout_progressbar.setVisibility(visibility);
        }
    }

    /**
     * This method is used to set the title visibility
     *
     * @param visibility the visibility value of the title
     */
    public void setTitleVisibility(int visibility) {
        if (txtTitle != null) {
            txtTitle.setVisibility(visibility);
        }
    }

    /**
     * This method is used to set the dialog title
     *
     * @param title You can set title
     */
    public void setTitle(String title) {
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    /**
     * This method is used to set the cancel button visibility
     *
     * @param visibility You can set visibility
     */
    public void setCancelButtonVisibility(int visibility) {
        // Has no null check, so calling this before showCustomDialog throws NullPointerException.
        txtCancel.setVisibility(visibility);
    }

    /**
     * This method is used to listener on cancel button
     *
     * @param onClickListener the onClickListener as interface
     */
    public void onCancelButtonClick(View.OnClickListener onClickListener) {
        txtCancel.setOnClickListener(onClickListener);
    }

    /**
     * This method is used to listener on home screen button
     *
     * @param onClickListener the onClickListener as interface
     */
    public void onHomeScreenButtonClick(View.OnClickListener onClickListener) {
        txt_homescreen.setOnClickListener(onClickListener);
    }


    /**
     * This method is used to show the progress data
     *
     * @param context the context of activity
     */
    public void showCustomDialog(Context context) {
        // Each call creates a new Dialog and rebinds every view field to it. showDialog skips this
        // while a dialog is showing, so updates keep reaching the visible one.
        dialog = new Dialog(context, R.style.AlertDialogCustomTrans);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_progress_update);

        progressBar = dialog.findViewById(R.id.progress_bar);
        layout_progressbar = dialog.findViewById(R.id.layout_progressbar);
        txtTitle = dialog.findViewById(R.id.txt_title);
        txtProgressHeading = dialog.findViewById(R.id.txt_progress_heading);
        txtProgressPercent = dialog.findViewById(R.id.txtProgressPercent);
        txt_file_progress = dialog.findViewById(R.id.txt_file_progress);
        progress_ani = dialog.findViewById(R.id.progress_ani);
        txtCancel = dialog.findViewById(R.id.txt_cancel);
        txt_homescreen = dialog.findViewById(R.id.txt_homescreen);
        // The bar only reflects setProgress. It is disabled and its touches are consumed, so the
        // user cannot move it.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setEnabled(false);
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch, so the thumb never moves by drag.
                return true;
            }
        });

        Glide.with(context).asGif().load(R.drawable.progress_ani).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(progress_ani);

        dialog.show();
    }

    /**
     * This method is used to open dialog
     *
     * @param context the context of activity
     */
    public void showDialog(Context context) {
        // While a dialog is showing, this does nothing, and the current views keep receiving
        // updates.
        if (dialog != null && dialog.isShowing()) {
        }
        else {
            showCustomDialog(context);
        }
    }

    /**
     * This method is used to update the file progress data
     *
     * @param txt_file_progress the file progress text
     * @param visibility Visibility for progress
     */
    public void updateFileProgressView(String txt_file_progress,int visibility) {
        // The parameter has the same name as the field, so "this." is needed to reach the
        // TextView.
        if (this.txt_file_progress != null) {
            this.txt_file_progress.setText(txt_file_progress);
            this.txt_file_progress.setVisibility(visibility);
        }
    }
}
