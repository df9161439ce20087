// Stand-in for the Facebook share SDK (com.facebook.share), which is not served on the compile
// path: without the Facebook app or a web dialog, show() offers the link to any app through an
// ACTION_SEND chooser.
package com.facebook.share.widget;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    private final Fragment fragment;

    public enum Mode {
        AUTOMATIC,
        NATIVE,
        WEB,
        FEED
    }

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Ignores mode and sends through the system chooser; the library opens a Facebook share
     * dialog.
     */
    public void show(ShareLinkContent content, Mode mode) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, String.valueOf(content.getContentUrl()));
        Intent chooser = Intent.createChooser(send, null);
        if (fragment.isAdded()) {
            fragment.startActivity(chooser);
        }
    }
}
