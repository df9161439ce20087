package com.aliyun.svideo.base.customDialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.aliyun.svideo.base.R;
import com.squareup.picasso.Picasso;

/**
 * Banner dialog. With a listener it shows create and cancel buttons. Without one it shows only "ok
 * got it".
 */
public class PromoBannerDialogFrag extends DialogFragment {
    public interface BannerCloseListner {
        void onBannerCloseCreate();

        void onBannerClose();
    }

    public BannerCloseListner bannerCloseListner;
    public String bannerUrl;
    public Context context;

    /**
     * Used by the fragment manager when it recreates the dialog; the listener, url and context are
     * then null, so it shows the bundled banner with "ok got it".
     */
    public PromoBannerDialogFrag() {
    }

    /**
     * This method is used to Intialize interface data
     *
     * @param bannerCloseListner the bannerCloseListner as interface
     * @param bannerUrl the bannerUrl as image
     * @param context the context of activity
     */
    public PromoBannerDialogFrag(BannerCloseListner bannerCloseListner, String bannerUrl, Context context) {
        this.bannerCloseListner = bannerCloseListner;
        this.bannerUrl = bannerUrl;
        this.context = context;
    }

    /**
     * This method is to instantiate()
     *
     * @param bannerCloseListner the bannerCloseListner as interface
     * @param bannerUrl the bannerUrl as image
     * @param context the context of activity
     */
    public static PromoBannerDialogFrag newInstance(PromoBannerDialogFrag.BannerCloseListner bannerCloseListner, String bannerUrl, Context context) {
        return new PromoBannerDialogFrag(bannerCloseListner, bannerUrl, context);
    }

    /**
     * This method is used to set the MyDialog style
     *
     * @param savedInstanceState the savedInstanceState as Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar and applies the MyDialog theme before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_promotional_banner, container, false);
        ImageView imageView = rootView.findViewById(R.id.animationView);
        // The literal text "null" is treated like an empty URL. Both "" and "null" fall back to
        // the bundled promo_banner drawable.
        if (!TextUtils.isEmpty(bannerUrl) && !bannerUrl.equalsIgnoreCase("null")) {
            // fit() scales the image to the ImageView's measured bounds.
            Picasso.get()
                    .load(bannerUrl)
                    .fit()
                    .into(imageView);
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.promo_banner));
        }
        LinearLayout create_video = rootView.findViewById(R.id.create_video);
        LinearLayout ok_got_it = rootView.findViewById(R.id.ok_got_it);
        LinearLayout cancel = rootView.findViewById(R.id.cancel);

        // The presence of a listener alone decides which buttons are visible.
        if (bannerCloseListner != null) {
            ok_got_it.setVisibility(View.GONE);
            create_video.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
        } else {
            ok_got_it.setVisibility(View.VISIBLE);
            create_video.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        }

        create_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerCloseListner != null) {
                    bannerCloseListner.onBannerCloseCreate();
                }
                dismiss();
            }
        });

        // ok_got_it is visible only when the listener is null, so this callback branch runs only
        // if the buttons are shown some other way. Both create_video and ok_got_it report
        // onBannerCloseCreate.
        ok_got_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerCloseListner != null) {
                    bannerCloseListner.onBannerCloseCreate();
                }
                dismiss();
            }
        });

        // Taps outside the buttons land on the root view. They report onBannerClose rather than
        // onBannerCloseCreate, then close the dialog.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerCloseListner != null) {
                    bannerCloseListner.onBannerClose();
                }
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
