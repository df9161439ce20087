/*
 * Screen that shows a reply fragment for one comment passed in through the intent. The fragment
 * gets the comment, its video id and user id, and a listener; when the listener fires, the screen
 * sends an in-process refresh broadcast and closes. Back pops fragments until only the reply
 * fragment's own back-stack entry is left, then closes the screen.
 */
package com.galrifen.mastivideo.Comments;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aliyun.svideo.base.BaseActivity;
import com.galrifen.mastivideo.R;

import app.comments.Comment;
import app.comments.ReplyFragment;
import app.common.BundleListener;

public class Comment_A extends BaseActivity
{

    /**
     * Read from the intent extra keyed COMMENNT_DATA_LIST; the fragment arguments below take its
     * videoId and fbId.
     */
    public Comment commentData;

    @Override
    public void onBackPressed()
    {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.parent_layout);
        // The reply fragment is itself added to the back stack, so a count of one means only it is
        // showing; popping it would leave an empty container, so the screen is finished instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1)
        {
            getSupportFragmentManager().popBackStack();
        } else
        {
            super.onBackPressed();
            finish();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStatusBarGradiantLightBlack(Comment_A.this);
        setContentView(R.layout.activity_comment);
        if (getIntent() != null)
            commentData = (Comment) getIntent().getSerializableExtra("COMMENNT_DATA_LIST");

        Fragment frag = new ReplyFragment(commentData, new BundleListener()
        {
            @Override
            public void onBundle(Bundle b)
            {
                // Only receivers registered with the local broadcast manager in this process get
                // this REFRESH_ON_REPLY intent.
                Intent intent = new Intent("REFRESH_ON_REPLY");
                intent.putExtra("backupRefresh", true);
                LocalBroadcastManager.getInstance(Comment_A.this).sendBroadcast(intent);

                finish();
            }
        });

        // A recreated activity gets back the old copy and its back-stack entries, without data or
        // listener; they are dropped so that only the copy below is shown.
        if (savedInstanceState != null)
            getSupportFragmentManager().popBackStackImmediate("reply_on_Comment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("video_id", commentData.videoId);
        bundle.putString("user_id", commentData.fbId);
        frag.setArguments(bundle);
        ft.addToBackStack("reply_on_Comment");
        ft.replace(R.id.parent_layout, frag).commit();

    }
}
