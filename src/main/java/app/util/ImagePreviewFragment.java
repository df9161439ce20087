/*
 * Shows one image loaded with Picasso from the URL passed in the fragment's arguments under
 * "image_url", with a back button that hands off to the activity's back handling. onCreateView
 * inflates the layout and reads the URL and screen size. onViewCreated then binds the views and
 * starts the load, so it relies on the URL already being read. A progress bar stays visible until
 * Picasso reports success or failure.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.ui.BaseFragment;
import app.pnd.adshandler.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImagePreviewFragment extends BaseFragment {

    public View rootView;
    public Context context;
    public int screenHeight, screenWidth;
    public ImageButton backButton;
    public String imageUrl;
    public ImageView imageView;
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createAdRootView(inflater, container, R.layout.fragment_preview_img);
        context = getContext();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // Needs arguments to be set; a fragment created without them fails here with a
        // NullPointerException.
        imageUrl = getArguments().getString("image_url");

        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = view.findViewById(R.id.ibBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        progressBar = view.findViewById(R.id.progressBar);
        imageView = view.findViewById(R.id.image_view);
        // Shown before the request starts, so it covers the time the placeholder icon is
        // displayed.
        progressBar.setVisibility(View.VISIBLE);
        Picasso.get()
                .load(imageUrl)
                .placeholder(R.drawable.ic_default_user_icon)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Both callbacks hide the spinner, so it goes away after a failed load as
                        // well as a successful one.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
}
