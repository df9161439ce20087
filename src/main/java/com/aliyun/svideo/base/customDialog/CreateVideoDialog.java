package com.aliyun.svideo.base.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aliyun.svideo.base.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Non-cancelable prompt to create a video. Its buttons exist only after showCustomDialog runs, so
 * listeners must be attached after showing.
 */
public class CreateVideoDialog {

    private Dialog dialog;
    private LinearLayout cancel;
    private LinearLayout create_video;

    /**
     * This method is used to close the create video dialog
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * This method is used to listner on create button
     *
     * @param onClickListener the onClickListener as interface
     */
    public void onCreateButtonClick(View.OnClickListener onClickListener) {
        // create_video is null until showCustomDialog runs, so calling this first throws
        // NullPointerException.
        create_video.setOnClickListener(onClickListener);
    }

    /**
     * This method is used to listner on Nothanks button
     *
     * @param onClickListener the onClickListener as interface
     */
    public void onNothanksClick(View.OnClickListener onClickListener) {
        cancel.setOnClickListener(onClickListener);
    }

    /**
     * This method is used to show the create video dialog
     *
     * @param context the context of activity
     */
    public void showCustomDialog(Context context) {
        dialog = new Dialog(context, R.style.AlertDialogCustomTrans);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back press and outside taps do not close it, so a button listener or dismissDialog must.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.create_new_video_prompt);

        cancel = dialog.findViewById(R.id.cancel);
        create_video = dialog.findViewById(R.id.create_video);

        ImageView imageView = dialog.findViewById(R.id.create_new_video_img);
        Glide.with(context).asGif().load(R.drawable.create_new_video).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(imageView);
        dialog.show();

    }

    /**
     * This method is used to open dialog
     *
     * @param context the context of activity
     */
    public void showDialog(Context context) {
        // Does nothing while a dialog is already showing, so no second dialog is stacked. A
        // dismissed dialog is rebuilt with fresh views.
        if (dialog != null && dialog.isShowing()) {
        }else {
            showCustomDialog(context);
        }
    }
}
