/*
 * Settings menu that inflates its layout and forwards taps on three rows. onViewCreated wires the
 * back button and the two entries to onClick. onClick either goes back or replaces the shared
 * container with NotificationSettingsFragment or InterestsFragment. Both transitions go on the
 * back stack with the same slide animations, so back returns to this menu.
 */
package app.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galrifen.mastivideo.R;

import app.base.ui.BaseFragment;
import d.s.b.interests.InterestsFragment;

/**
 * Settings list. Its entries lead to the notification settings and the interests editor; back
 * closes it.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Click handlers are attached in onViewCreated, once this layout exists.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.Goback).setOnClickListener(this);
        view.findViewById(R.id.notification_settings_layout).setOnClickListener(this);
        view.findViewById(R.id.interests_settings_layout).setOnClickListener(this);
    }

    public final void openNotificationSettings() {
        Fragment fragment = new NotificationSettingsFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // The four animations are enter and exit for the forward move, then enter and exit for the
        // return when back is pressed.
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        // The back stack entry makes back return here instead of leaving the host.
        ft.addToBackStack(null);
        ft.replace(app.pnd.adshandler.R.id.container, fragment).commit();
    }

    public final void openInterests() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.addToBackStack(null);
        // Same transition as openNotificationSettings, but with a new InterestsFragment.
        ft.replace(app.pnd.adshandler.R.id.container, new InterestsFragment()).commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Goback) {
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.notification_settings_layout) {
            openNotificationSettings();
        } else if (v.getId() == R.id.interests_settings_layout) {
            openInterests();
        }
    }
}
